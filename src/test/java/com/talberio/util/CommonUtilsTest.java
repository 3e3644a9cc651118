/*
 * Tests three CommonUtils helpers: a share with no bitmap falls back to plain text, writeFile
 * replaces a file's contents and refuses null, and gotoHome opens the launcher.
 */
package com.talberio.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.talberio.horrorwallpaper.HomeActivityTest;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CommonUtilsTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void withoutBitmapTheShareIsPlainText() {
        // The target is registered for text/plain because a null bitmap turns the share into a
        // text share.
        HomeActivityTest.registerShareTarget("text/plain");

        CommonUtils.shareMedia(app, "Subject", "Text", null);
        // shareMedia starts a chooser, and the real share intent is carried in its EXTRA_INTENT.
        Intent share = shadowOf(app).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("text/plain", share.getType());
        assertEquals("Text", share.getStringExtra(Intent.EXTRA_TEXT));
        assertNull(share.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    @Test
    public void writeFileWritesReplacesAndRefusesNull() throws Exception {
        File file = new File(app.getExternalFilesDir(null), "data.bin");
        assertTrue(CommonUtils.writeFile(file.getPath(), new byte[] {1, 2, 3}));
        assertTrue(CommonUtils.writeFile(file.getPath(), new byte[] {4}));
        // Writing {1, 2, 3} and then {4} leaves exactly {4}, not {4, 2, 3}, so writeFile truncates
        // rather than writing over the start of the old contents.
        assertArrayEquals(new byte[] {4}, Files.readAllBytes(file.toPath()));
        // Null data returns false instead of throwing.
        assertFalse(CommonUtils.writeFile(file.getPath(), null));
    }

    @Test
    public void gotoHomeStartsTheLauncherInANewTask() {
        CommonUtils.gotoHome(app);
        Intent home = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_MAIN, home.getAction());
        assertTrue(home.hasCategory(Intent.CATEGORY_HOME));
        // Starting an activity from an application context needs NEW_TASK. The mask checks only
        // that flag and ignores any others.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK, home.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK);
    }
}
