/*
 * Static helpers for Play Store links, sharing an image or text through a chooser, writing bytes
 * to a file, opening the home screen and checking external storage. shareMedia writes the bitmap
 * as a JPEG into the app's external files directory and hands the intents to multiIntentFilter,
 * which builds one explicit intent per matching activity and starts a chooser over them.
 */
package com.talberio.util;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.Log;

import com.talberio.config.Constant;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class CommonUtils {

    /**
     * Builds the store page address for a package, for example appending id=com.example.app to the
     * details path.
     */
    public static final String getGooglePlayStoreLink(String packagename) {
        return String.format("https://play.google.com/store/apps/details?id=%s", packagename);
    }

    /**
     * Opens the publisher's store listing in whatever handles ACTION_VIEW; a missing handler or
     * other failure is printed and ignored.
     */
    public static final void getMoreGooglePlayPublisherApp(Context context, String PublisherName) {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(String.format("https://play.google.com/store/apps/developer?id=%s", PublisherName)));
            context.startActivity(intent);
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    /**
     * Without a bitmap the share goes out as text/plain; with one, the JPEG is attached as
     * EXTRA_STREAM. If the external files directory is unavailable or the write fails, the image
     * intent is still sent, without a stream.
     */
    public static final void shareMedia(Context context, String Subject, String Text, Bitmap bitmap) {
        Intent filterIntent = new Intent(Intent.ACTION_SEND);
        filterIntent.setType("image/*");

        Intent targetedShare = (Intent) filterIntent.clone();
        if (!TextUtils.isEmpty(Subject))
            targetedShare.putExtra(Intent.EXTRA_SUBJECT, Subject);
        if (!TextUtils.isEmpty(Text))
            targetedShare.putExtra(Intent.EXTRA_TEXT, Text);

        if (bitmap != null) {

            File rootDir = context.getExternalFilesDir(null);
            if (rootDir != null) {
                String NewFilePath = rootDir.getAbsolutePath() + File.separator + Constant.ATTACHMENT;
                FileOutputStream outStream = null;
                try {
                    File NewFile = new File(NewFilePath);
                    // Deletes a previous attachment first, since every share reuses the same file
                    // name.
                    if (NewFile.exists()) NewFile.delete();
                    outStream = new FileOutputStream(NewFile);
                    // compress reports a failed write, such as a full storage, only by its result.
                    if (!bitmap.compress(Bitmap.CompressFormat.JPEG, 100, outStream)) throw new IOException("JPEG not written");
                    outStream.flush();
                    outStream.close();
                    // The caller's bitmap is recycled once written, so it must not be drawn or
                    // reused after this call.
                    if (bitmap != null && !bitmap.isRecycled()) {
                        bitmap.recycle();
                    }
                    targetedShare.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(NewFilePath)));
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    if (outStream != null) {
                        try {
                            outStream.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }

            }


        } else {
            filterIntent.setType("text/plain");
            targetedShare.setType("text/plain");
        }

        // Lets receivers read the attached file URI.
        targetedShare.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        multiIntentFilter(context, filterIntent, targetedShare, "Share");
    }

    /**
     * Returns true only when a chooser was started; no matching activities or any exception gives
     * false.
     */
    public static final boolean multiIntentFilter(Context context, Intent filterIntent, Intent targetedShare, String title) {
        try {
            List<Intent> targetedShareIntents = new ArrayList<Intent>();
            List<ResolveInfo> resInfo = context.getPackageManager().queryIntentActivities(filterIntent, 0);
            if (!resInfo.isEmpty()) {
                for (ResolveInfo info : resInfo) {
                    // Each target gets its own copy of the intent, pinned by component and package
                    // to one activity, so the chooser lists exactly the resolved activities.
                    targetedShare = (Intent) targetedShare.clone();
                    targetedShare.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    targetedShare.setComponent(new ComponentName(info.activityInfo.packageName, info.activityInfo.name));
                    targetedShare.setPackage(info.activityInfo.packageName);

                    targetedShareIntents.add(targetedShare);
                }
                if (targetedShareIntents.size() > 0) {
                    // The first intent becomes the chooser's main target and the rest are passed
                    // as initial intents; with three matches, one is the target and two are
                    // extras.
                    Intent chooserIntent = Intent.createChooser(targetedShareIntents.remove(0), title);
                    // NEW_TASK is set because context may not be an Activity.
                    chooserIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, targetedShareIntents.toArray(new Parcelable[targetedShareIntents.size()]));
                    context.startActivity(chooserIntent);
                    Log.d(Constant.TAG, "MultiIntentFilter Return TRUE");
                    return true;
                } else Log.d(Constant.TAG, "targetedShareIntents Size = " + targetedShareIntents.size());
            }
        } catch (Exception exception) {
            exception.printStackTrace();
        }
        Log.d(Constant.TAG, "MultiIntentFilter Return FALSE");
        return false;
    }

    /**
     * Replaces any file at FilePath with data. Returns false without touching the disk when either
     * argument is null, and false when opening or writing throws.
     */
    public static final boolean writeFile(String FilePath, byte data[]) {
        boolean isWrittenSuccessfully = false;
        FileOutputStream mFileOutputStream = null;
        try {
            if (data != null && FilePath != null) {
                File mFile = new File(FilePath);
                if (mFile.exists()) mFile.delete();
                mFileOutputStream = new FileOutputStream(mFile);
                mFileOutputStream.write(data, 0, data.length);
                mFileOutputStream.flush();
                mFileOutputStream.close();
                Log.d(Constant.TAG, "File Store Sucessfully.");
                isWrittenSuccessfully = true;
            }
        } catch (Exception exception) {
            exception.printStackTrace();
        } finally {
            if (mFileOutputStream != null) {
                try {
                    mFileOutputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return isWrittenSuccessfully;
    }

    public static final void gotoHome(Context context) {
        Intent homeIntent = new Intent(Intent.ACTION_MAIN);
        homeIntent.addCategory(Intent.CATEGORY_HOME);
        homeIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(homeIntent);
    }

    /**
     * True only for MEDIA_MOUNTED; a read-only mount or absent card gives false.
     */
    public static final synchronized boolean MemoryCardCheck() {
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED))
            return true;
        return false;
    }
}
