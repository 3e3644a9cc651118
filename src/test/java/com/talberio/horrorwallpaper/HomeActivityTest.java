/*
 * Drives HomeActivity the way SplashScreen launches it, with the archive already copied out so
 * that images can be read. The tests check paging, setting the wallpaper, sharing, the publisher
 * link and a name the archive lacks. Shown images are compared pixel by pixel with what
 * ZipManagerUtils decodes from the same archive. Wallpaper results are read from the shadow
 * WallpaperManager, started activities from the activity's shadow, and toasts from ShadowToast
 * after waiting on the main looper.
 */
package com.talberio.horrorwallpaper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.WallpaperManager;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.widget.ImageView;

import com.talberio.config.Constant;
import com.talberio.util.ZipManagerUtils;

import devicestub.ShadowWallpaperManager;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void archiveCopied() throws Exception {
        // Runs before every test so that the application's archive reader finds its external copy
        // each time.
        SplashScreenTest.copyArchive(app);
    }

    /** Started as SplashScreen starts it. */
    private HomeActivity start(String... names) {
        Intent intent = new Intent(app, HomeActivity.class);
        intent.putStringArrayListExtra("key_imageslist", new ArrayList<String>(Arrays.asList(names)));
        // setup() carries the activity through create, start and resume, so the pager has built
        // its first page before any assertion.
        return Robolectric.buildActivity(HomeActivity.class, intent).setup().get();
    }

    private static Bitmap shownImage(HomeActivity home) {
        BitmapDrawable drawable = (BitmapDrawable) ((ImageView) home.findViewById(R.id.imageviewPreview)).getDrawable();
        // A null result means the page set no drawable, which is how a name missing from the
        // archive shows up.
        return drawable == null ? null : drawable.getBitmap();
    }

    private static Bitmap archiveImage(String name) {
        ZipManagerUtils zip = ((OvteApplication) RuntimeEnvironment.getApplication()).getZipManagerUtils();
        return zip.getBitmapFromFileName(name);
    }

    /** A device app that takes shares of this type. */
    public static void registerShareTarget(String type) {
        // Without a registered resolver, nothing answers ACTION_SEND of this type, and
        // withNoShareTargetNothingStarts shows that sharing then starts nothing. The method is
        // public because CommonUtilsTest registers a text target with it.
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = "com.example.share";
        info.activityInfo.name = "com.example.share.ShareActivity";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .addResolveInfoForIntent(new Intent(Intent.ACTION_SEND).setType(type), info);
    }

    @Test
    public void browseShowsOnePageANameWithItsImage() {
        HomeActivity home = start(SplashScreenTest.SORTED_NAMES);
        ViewPager pager = home.findViewById(R.id.viewpager);
        assertEquals(3, pager.getAdapter().getCount());
        // Page 0 must show the first sorted name.
        assertTrue(shownImage(home).sameAs(archiveImage("wallpaper_1.jpg")));
    }

    @Test
    public void setWallpaperSetsTheCurrentPageAtDisplaySize() throws Exception {
        HomeActivity home = start(SplashScreenTest.SORTED_NAMES);
        ((ViewPager) home.findViewById(R.id.viewpager)).setCurrentItem(1);
        // With page 1 current, the wallpaper must be built from "wallpaper_2.jpg", not from the
        // first page.
        home.findViewById(R.id.btnSetWallpaper).performClick();
        // Setting the wallpaper reports only through a toast, so the test polls until a toast
        // exists before reading the result.
        SplashScreenTest.waitFor(() -> ShadowToast.getLatestToast() != null);

        assertEquals(app.getString(R.string.wallpaper_success), ShadowToast.getTextOfLatestToast());
        ShadowWallpaperManager wallpaper = Shadow.extract(WallpaperManager.getInstance(app));
        assertTrue(wallpaper.bitmap.sameAs(archiveImage("wallpaper_2.jpg")));
        DisplayMetrics display = home.getResources().getDisplayMetrics();
        assertEquals(display.widthPixels, wallpaper.desiredWidth);
        assertEquals(display.heightPixels, wallpaper.desiredHeight);
    }

    @Test
    public void shareSendsTheCurrentImageToTheChosenApp() {
        registerShareTarget("image/*");
        HomeActivity home = start(SplashScreenTest.SORTED_NAMES);
        home.findViewById(R.id.btnShare).performClick();

        Intent chooser = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("com.example.share.ShareActivity", share.getComponent().getClassName());
        assertEquals(app.getString(R.string.app_name), share.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals("https://play.google.com/store/apps/details?id=com.talberio.horrorwallpaper", share.getStringExtra(Intent.EXTRA_TEXT));
        // The image is sent as a file named Constant.ATTACHMENT in the external files directory,
        // and the file must not be empty.
        File attachment = new File(app.getExternalFilesDir(null), Constant.ATTACHMENT);
        assertEquals(Uri.fromFile(attachment), share.getParcelableExtra(Intent.EXTRA_STREAM));
        assertTrue(attachment.length() > 0);
        // The pager's own bitmap must still be usable after sharing, because the share button
        // reads a separate bitmap for shareMedia to recycle.
        assertFalse(shownImage(home).isRecycled());
    }

    @Test
    public void moreAppsOpensThePublisherPage() {
        HomeActivity home = start(SplashScreenTest.SORTED_NAMES);
        home.findViewById(R.id.btnMoreApps).performClick();
        Intent view = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("https://play.google.com/store/apps/developer?id=Example+Studio", view.getDataString());
    }

    @Test
    public void aNameTheArchiveLacksLeavesItsPageEmptyAndFailsToSet() throws Exception {
        // A name the archive lacks still gets a page. Decoding it yields nothing, so the page
        // stays blank and setting it ends in the failure toast rather than a crash.
        HomeActivity home = start("missing.jpg");
        assertNull(shownImage(home));
        home.findViewById(R.id.btnSetWallpaper).performClick();
        SplashScreenTest.waitFor(() -> ShadowToast.getLatestToast() != null);
        assertEquals(app.getString(R.string.wallpaper_fail), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void withNoShareTargetNothingStarts() {
        HomeActivity home = start(SplashScreenTest.SORTED_NAMES);
        home.findViewById(R.id.btnShare).performClick();
        // With no target registered, not even a chooser is started.
        assertNull(shadowOf(home).getNextStartedActivity());
    }
}
