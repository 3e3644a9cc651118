/*
 * Tests SplashScreen's start-up. After the splash delay, a first start copies the bundled archive
 * to external storage behind a progress dialog, while a later start with a copy already present
 * goes on at once. Either way it then starts HomeActivity with the sorted entry names and
 * finishes. copyArchive and waitFor are shared with HomeActivityTest: one fakes an earlier start's
 * copy, the other waits for work done on background threads.
 */
package com.talberio.horrorwallpaper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;

import com.talberio.config.Constant;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SplashScreenTest {

    /**
     * ZipManagerUtilsTest shows that the archive lists its entries as 3, 1, 2. Expecting this
     * order therefore proves that SplashScreen sorts them.
     */
    static final String[] SORTED_NAMES = {"wallpaper_1.jpg", "wallpaper_2.jpg", "wallpaper_3.jpg"};

    /** The external copy of the archive, as a former start left it. */
    static void copyArchive(Context context) throws Exception {
        try (InputStream in = context.getAssets().open(Constant.LOCKED_FILE)) {
            // Files.copy without REPLACE_EXISTING throws if the target already exists, so this may
            // run only once per test.
            Files.copy(in, new File(context.getExternalFilesDir(null), Constant.LOCKED_FILE).toPath());
        }
    }

    /** Idles the main looper until done holds, while background tasks run on their own threads. */
    static void waitFor(BooleanSupplier done) throws InterruptedException {
        // At most 500 rounds of 20 ms, about 10 seconds, before the final assertion fails.
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            Thread.sleep(20);
            // Idling runs whatever the background work has posted to the main looper, such as
            // finishing the activity or showing a toast.
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
    }

    private SplashScreen startAndWaitSplashTime() {
        SplashScreen splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
        // Advances the main looper's clock past the splash delay, so the delayed step runs without
        // real waiting.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Constant.SPLASHSCREEN_TIME));
        return splash;
    }

    private static void assertStartsHomeWithSortedNames(SplashScreen splash) {
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(Arrays.asList(SORTED_NAMES), next.getStringArrayListExtra("key_imageslist"));
        assertTrue(splash.isFinishing());
    }

    @Test
    public void firstStartCopiesTheArchiveThenStartsHome() throws Exception {
        // The last test shows that without this mounted state no copy is made.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        SplashScreen splash = startAndWaitSplashTime();
        ProgressDialog dialog = (ProgressDialog) ShadowDialog.getLatestDialog();
        assertEquals("Preparing...", shadowOf(dialog).getMessage().toString());

        // The copy runs in the background, so the test waits until the activity finishes before
        // checking its results.
        waitFor(splash::isFinishing);
        assertStartsHomeWithSortedNames(splash);
        assertTrue(new File(splash.getExternalFilesDir(null), Constant.LOCKED_FILE).exists());
        assertFalse(dialog.isShowing());
    }

    @Test
    public void laterStartGoesOnAtOnceWithoutCopying() throws Exception {
        copyArchive(RuntimeEnvironment.getApplication());
        SplashScreen splash = startAndWaitSplashTime();
        // No progress dialog means no copy was attempted, because the external copy already
        // exists.
        assertNull(ShadowDialog.getLatestDialog());
        assertStartsHomeWithSortedNames(splash);
    }

    @Test
    public void withoutMountedStorageNothingIsCopiedAndTheSplashStays() {
        // Storage state is left at its default, which the assertions below show is treated as
        // unusable storage.
        SplashScreen splash = startAndWaitSplashTime();
        assertNull(ShadowDialog.getLatestDialog());
        assertNull(shadowOf(splash).getNextStartedActivity());
        assertFalse(splash.isFinishing());
        assertFalse(new File(splash.getExternalFilesDir(null), Constant.LOCKED_FILE).exists());
    }
}
