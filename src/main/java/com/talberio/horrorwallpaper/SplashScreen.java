/*
 * Shows a splash layout, then after a fixed delay either reads image names from an archive already
 * in external storage or first copies it there on a background task. Both paths end in GoToNext,
 * which sends the sorted names to HomeActivity and finishes this activity. The field
 * saveZipAsyncTask holds the one running copy task; StartSaveZip sets it, while StopSaveZip or the
 * task's onPostExecute clear it.
 */
package com.talberio.horrorwallpaper;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.Window;
import android.widget.RelativeLayout;

import com.talberio.config.Constant;
import com.talberio.util.CommonUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class SplashScreen extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_splashscreen);

        RelativeLayout rlay_splashscreen = findViewById(R.id.rlay_splashscreen);
        rlay_splashscreen.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Runs on the main thread after SPLASHSCREEN_TIME (1500 ms); isSaved reflects
                // whether the archive file existed when it was last opened.
                if (((OvteApplication) getApplicationContext()).getZipManagerUtils().isSaved()) {
                    List<String> imageslist = ((OvteApplication) getApplicationContext()).getZipManagerUtils().getFileNameList();
                    // Names come back in archive order, so they are sorted here to match the order
                    // the copy path produces.
                    Collections.sort(imageslist);
                    GoToNext(imageslist);
                } else StartSaveZip();
            }
        }, Constant.SPLASHSCREEN_TIME);


    }

    private synchronized void StartSaveZip() {
        // Starts nothing while a task is already held or external storage isn't mounted.
        if (saveZipAsyncTask == null && CommonUtils.MemoryCardCheck()) {
            saveZipAsyncTask = new SaveZipAsyncTask();
            // From Honeycomb on, the thread pool executor lets this task run alongside other
            // AsyncTasks instead of queueing behind them.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) saveZipAsyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "SaveZip");
            else saveZipAsyncTask.execute("SaveZip");
        }
    }

    private synchronized void StopSaveZip() {
        if (saveZipAsyncTask != null && !saveZipAsyncTask.isCancelled()) {
            if (saveZipAsyncTask.progressDialog != null) saveZipAsyncTask.progressDialog.dismiss();
            saveZipAsyncTask.cancel(true);
            saveZipAsyncTask = null;
        }
    }

    private SaveZipAsyncTask saveZipAsyncTask = null;

    private void GoToNext(List<String> imageslist) {
        // Skips navigation when the activity is already finishing, such as after the user leaves
        // during the splash delay.
        if (!isFinishing()) {
            Intent intent = new Intent(SplashScreen.this, HomeActivity.class);
            // The extra needs an ArrayList, so the list is copied into one.
            ArrayList<String> arraylistImage = new ArrayList<String>(imageslist);
            intent.putStringArrayListExtra("key_imageslist", arraylistImage);
            startActivity(intent);
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A cancelled task never reaches onPostExecute, so no result is delivered to a destroyed
        // activity; its dialog is dismissed here instead.
        StopSaveZip();
    }

    private class SaveZipAsyncTask extends AsyncTask<String, String, List<String>> {
        private ProgressDialog progressDialog = null;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = new ProgressDialog(SplashScreen.this);
            progressDialog.setMessage("Preparing...");
            // The user can't dismiss the dialog, so it stays up until onPostExecute or
            // StopSaveZip.
            progressDialog.setCancelable(false);
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.show();
        }

        @Override
        protected List<String> doInBackground(String... params) {
            try {
                boolean result = ((OvteApplication) getApplicationContext()).getZipManagerUtils().SaveZipFile();
                if (result) {
                    ((OvteApplication) getApplicationContext()).getZipManagerUtils().Init(true);
                    List<String> fileNameList = ((OvteApplication) getApplicationContext()).getZipManagerUtils().getFileNameList();
                    Collections.sort(fileNameList);
                    return fileNameList;
                }
            } catch (Exception exception) {
                exception.printStackTrace();
            }
            // Null means the copy failed or threw; onPostExecute then finishes without opening
            // HomeActivity.
            return null;
        }

        @Override
        protected void onPostExecute(List<String> result) {
            super.onPostExecute(result);
            if (progressDialog != null) progressDialog.dismiss();
            if (result != null) {
                GoToNext(result);
            } else finish();
            // Clearing the field lets StartSaveZip start a new task later.
            saveZipAsyncTask = null;
        }
    }
}
