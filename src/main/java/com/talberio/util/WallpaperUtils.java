/*
 * Applies an archive image as the system wallpaper on a background task and reports the outcome to
 * a Handler as SUCCESS or FAIL. setResourceAsWallpaper starts at most one SetWallpaperAsyncTask at
 * a time; the task shows a progress dialog on the given context, decodes the bitmap through the
 * application's ZipManagerUtils, sets it and suggests the desired dimensions, then clears the
 * field so another request can run.
 */
package com.talberio.util;

import android.app.ProgressDialog;
import android.app.WallpaperManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.util.Log;

import com.talberio.horrorwallpaper.OvteApplication;

public class WallpaperUtils {
    public final static int SUCCESS = 0;
    public final static int FAIL = 1;

    private WallpaperManager manager;
    private final Handler callback;
    private final Context context;

    public WallpaperUtils(Context context, Handler callback) {
        this.context = context;
        this.callback = callback;
        this.manager = WallpaperManager.getInstance(context.getApplicationContext());
    }

    public void setResourceAsWallpaper(int width, int height, String imagepath) {
        // A request made while one is still running is dropped, not queued.
        if (setWallpaperAsyncTask == null) {
            setWallpaperAsyncTask = new SetWallpaperAsyncTask(width, height, imagepath);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) setWallpaperAsyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "SetWallpaper");
            else setWallpaperAsyncTask.execute("SetWallpaper");
        }
    }

    private SetWallpaperAsyncTask setWallpaperAsyncTask = null;

    private class SetWallpaperAsyncTask extends AsyncTask<String, Void, Boolean> {
        private int width;
        private int height;
        private String imagepath;
        private ProgressDialog progressDialog = null;

        SetWallpaperAsyncTask(int width, int height, String imagepath) {
            this.width = width;
            this.height = height;
            this.imagepath = imagepath;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The dialog is built on the context passed to the constructor, so that context must
            // be able to show one.
            progressDialog = new ProgressDialog(context);
            progressDialog.setMessage("Wallpaper applying...");
            progressDialog.setCancelable(false);
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.show();
        }

        @Override
        protected Boolean doInBackground(String... params) {
            try {
                Bitmap bitmap = getImage(context, imagepath);
                // A null bitmap, from an unknown entry or a failed decode, skips setting and
                // yields false.
                if (bitmap != null) {
                    // Dimensions are suggested after the bitmap is applied; either call throwing
                    // logs the error and returns false.
                    manager.setBitmap(bitmap);
                    manager.suggestDesiredDimensions(width, height);
                    return true;
                }
            } catch (Exception e) {
                Log.e("Main", "Cant set wallpaper", e);
            }

            return false;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            if (progressDialog != null) progressDialog.dismiss();

            // Messages carry only what, 0 for success and 1 for failure; a null callback gets
            // nothing.
            if (callback != null) {
                if (result) {
                    callback.sendEmptyMessage(SUCCESS);
                } else {
                    callback.sendEmptyMessage(FAIL);
                }
            }

            setWallpaperAsyncTask = null;
        }
    }

    private Bitmap getImage(Context context, String imagename) {
        return ((OvteApplication) context.getApplicationContext()).getZipManagerUtils().getBitmapFromFileName(imagename);
    }

}
