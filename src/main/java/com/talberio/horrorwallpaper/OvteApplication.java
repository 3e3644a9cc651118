/*
 * Application that lazily builds and holds the one ZipManagerUtils used by the screens, from the
 * archive file name and a string resource used as the password pattern.
 */
package com.talberio.horrorwallpaper;

import android.app.Application;

import com.talberio.config.Constant;
import com.talberio.util.ZipManagerUtils;

public class OvteApplication extends Application {

    private ZipManagerUtils zipManagerUtils = null;

    @Override
    public void onCreate() {
        super.onCreate();

    }

    private synchronized void initZip() {
        zipManagerUtils = new ZipManagerUtils(this, Constant.LOCKED_FILE, getString(R.string.cypher_text));
    }

    public ZipManagerUtils getZipManagerUtils() {
        if (zipManagerUtils == null) {
            initZip();
        }
        return zipManagerUtils;
    }
}
