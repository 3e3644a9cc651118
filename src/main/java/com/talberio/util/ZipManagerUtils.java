/*
 * Wraps one zip4j archive stored in the app's external files directory, from which images are
 * listed and decoded straight into Bitmaps without extracting them. The constructor derives the
 * password and calls Init, which opens the archive only if the file exists; SaveZipFile copies it
 * from assets and must be followed by Init to open the new copy. Every public method is
 * synchronized on this instance, so reads, decoding and re-initialising never overlap.
 */
package com.talberio.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import net.lingala.zip4j.core.ZipFile;
import net.lingala.zip4j.io.ZipInputStream;
import net.lingala.zip4j.model.FileHeader;

public class ZipManagerUtils {

    private String TAG = "Zip";

    private ZipFile zipFile = null;
    private Context mContext = null;
    private String mZipFileName = null;
    private String mPassword = null;
    /**
     * True when Init last found the archive file; stays false until then.
     */
    private boolean IsSaved = false;


    public ZipManagerUtils(Context context, String ZipFileName, String password) {
        mContext = context;
        mZipFileName = ZipFileName;
        if (!TextUtils.isEmpty(password)) {
            // The archive password is the given pattern filled with digits of the package name's hash
            String code = String.valueOf(context.getPackageName().hashCode());
          // With a hash of 123456789, code.substring(1, 4) is "234"; for a negative hash index 0
          // is the minus sign, so only digits are taken. Codes of five or fewer characters, or an
          // empty pattern, leave mPassword null.
          if (!TextUtils.isEmpty(code) && code.length() > 5) mPassword = String.format(password, code.substring(1, 4));
        }
        Init(false);
    }

    /**
     * runInThread is handed to zip4j's setRunInThread. When the file is missing, IsSaved becomes
     * false but a previously opened zipFile is kept.
     */
    public synchronized void Init(boolean runInThread) {
        try {

            File locked_file = new File(mContext.getExternalFilesDir(null), mZipFileName);
            if (locked_file != null) {
                if (locked_file.exists()) {
                    IsSaved = true;
                    zipFile = new ZipFile(locked_file);
                    zipFile.setRunInThread(runInThread);
                    if (zipFile.isEncrypted()) zipFile.setPassword(mPassword);
                } else IsSaved = false;
            }

        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }


    public synchronized boolean isSaved() {
        return IsSaved;
    }

    /**
     * Lists file entries, skipping directories, in archive order; an unopened archive or a read
     * error gives an empty list, never null.
     */
    public synchronized List<FileHeader> getFileHeaderList() {
        List<FileHeader> fileHeaderList = new ArrayList<>();

        try {
            if (zipFile != null) {

                for (int x = 0; x < zipFile.getFileHeaders().size(); x++) {
                    FileHeader fileHeader = (FileHeader) zipFile.getFileHeaders().get(x);
                    if (fileHeader != null && !fileHeader.isDirectory())
                        fileHeaderList.add(fileHeader);
                }

            }
        } catch (Exception exception) {
            exception.printStackTrace();
        }
        return fileHeaderList;
    }

    /**
     * Decodes the entry directly from its stream; null when no archive is open, the header is
     * null, the data isn't a decodable image or reading throws.
     */
    public synchronized Bitmap getBitmapFromFileHeader(FileHeader fileHeader) {
        try {
            if (zipFile != null && fileHeader != null) {
                ZipInputStream in = zipFile.getInputStream(fileHeader);
                try {
                    return BitmapFactory.decodeStream(in);
                } finally {
                    // true skips zip4j's CRC check, which decoding never relied on.
                    in.close(true);
                }
            }
        } catch (Exception exception) {
            exception.printStackTrace();
        }
        return null;
    }

    /**
     * Same walk as getFileHeaderList but returns entry names; callers sort them, since archive
     * order is kept.
     */
    public synchronized List<String> getFileNameList() {
        List<String> fileNameList = new ArrayList<>();
        try {
            if (zipFile != null) {

                for (int x = 0; x < zipFile.getFileHeaders().size(); x++) {
                    FileHeader fileHeader = (FileHeader) zipFile.getFileHeaders().get(x);
                    if (fileHeader != null && !fileHeader.isDirectory())
                        fileNameList.add(fileHeader.getFileName());
                }

            }
        } catch (Exception exception) {
            exception.printStackTrace();
        }
        return fileNameList;
    }

    public synchronized Bitmap getBitmapFromFileName(String fileName) {
        try {
            if (zipFile != null) {
                // An unknown name gives a null header, which getBitmapFromFileHeader turns into
                // null; the nested call re-enters this instance's lock.
                FileHeader fileHeader = zipFile.getFileHeader(fileName);
                return getBitmapFromFileHeader(fileHeader);
            }
        } catch (Exception exception) {
            exception.printStackTrace();
        }
        return null;
    }

    /**
     * Copies in 1024-byte chunks until end of stream; neither stream is closed here.
     */
    private synchronized void copyFile(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[1024];
        int read;
        while ((read = in.read(buffer)) != -1) {
            out.write(buffer, 0, read);
        }
    }

    /**
     * Copies the bundled asset to the app's external files directory. Returns true as well when a
     * file of that name already exists, and false on any I/O error, which deletes a partial copy.
     * Both streams are closed in finally.
     */
    public synchronized boolean SaveZipFile() {
        InputStream in = null;
        OutputStream out = null;
        try {
            File outFile = new File(mContext.getExternalFilesDir(null), mZipFileName);

            in = mContext.getAssets().open(mZipFileName);
            if (in != null && outFile != null) {
                if (outFile.exists()) {
                    Log.e(TAG, "Zip already in SDcard => " + mZipFileName);
                    return true;
                }
                out = new FileOutputStream(outFile);
                copyFile(in, out);
                Log.e(TAG, "Zip saved into SDcard => " + mZipFileName);
                // The returns inside try still run finally, which closes both streams.
                return true;
            }
            return false;
        } catch (IOException e) {
            Log.e(TAG, "Failed to copy asset file: " + mZipFileName, e);
            if (out != null) new File(mContext.getExternalFilesDir(null), mZipFileName).delete();
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        return false;
    }


}
