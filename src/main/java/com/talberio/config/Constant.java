/*
 * Shared constants: splash delay in milliseconds, log tag, attachment and archive file names, and
 * publisher name.
 */
package com.talberio.config;

public class Constant {

    public static final int SPLASHSCREEN_TIME = 1500;

    public static final String TAG = "Wallpaper";
    public static final String ATTACHMENT = "attachment.jpg";
    public static final String LOCKED_FILE = "ffmpeg.so";

    public static final String PUBLISHER_NAME = "Example+Studio";

}
