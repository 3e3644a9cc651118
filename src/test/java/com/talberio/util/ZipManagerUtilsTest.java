/*
 * Tests ZipManagerUtils against the bundled encrypted archive. savedArchive copies the archive to
 * external storage with SaveZipFile and then opens it with Init, and only after that can names,
 * headers and bitmaps be read. The cypher text passed to the constructor decides whether entries
 * decrypt: a different one still lists the names but decodes nothing. The tests also cover the
 * state before any copy, the closing of entry streams, and keeping an existing copy when saving.
 */
package com.talberio.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Color;

import com.talberio.config.Constant;
import com.talberio.horrorwallpaper.R;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

import net.lingala.zip4j.model.FileHeader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ZipManagerUtilsTest {

    private final Application context = RuntimeEnvironment.getApplication();
    /**
     * This is the same external path that SplashScreenTest checks after a first start.
     */
    private final File copy = new File(context.getExternalFilesDir(null), Constant.LOCKED_FILE);

    private ZipManagerUtils savedArchive(String cypherText) {
        ZipManagerUtils zip = new ZipManagerUtils(context, Constant.LOCKED_FILE, cypherText);
        assertTrue(zip.SaveZipFile());
        // Init runs only after a successful save, so there is a file to open.
        zip.Init(false);
        return zip;
    }

    @Test
    public void readsNamesAndDecodesImagesWithTheDerivedPassword() {
        ZipManagerUtils zip = savedArchive(context.getString(R.string.cypher_text));
        assertTrue(zip.isSaved());
        // Names come back in archive order, unsorted.
        assertEquals(Arrays.asList("wallpaper_3.jpg", "wallpaper_1.jpg", "wallpaper_2.jpg"), zip.getFileNameList());

        Bitmap byName = zip.getBitmapFromFileName("wallpaper_1.jpg");
        assertEquals(240, byName.getWidth());
        assertEquals(400, byName.getHeight());
        // A red channel above 100 at a sample pixel shows that real image content was decoded, not
        // a blank bitmap.
        assertTrue(Color.red(byName.getPixel(10, 10)) > 100);

        List<FileHeader> headers = zip.getFileHeaderList();
        assertEquals(3, headers.size());
        // Header 1 is "wallpaper_1.jpg" in the listed order, so decoding by header and decoding by
        // name must give the same pixels.
        assertTrue(zip.getBitmapFromFileHeader(headers.get(1)).sameAs(byName));
        assertNull(zip.getBitmapFromFileName("missing.jpg"));
    }

    @Test
    public void decodingClosesEachEntryStream() {
        ZipManagerUtils zip = savedArchive(context.getString(R.string.cypher_text));
        FileHeader header = zip.getFileHeaderList().get(0);
        // Counts this process's open file descriptors through /proc/self/fd, which exists on Linux
        // hosts.
        int openFiles = new File("/proc/self/fd").list().length;
        for (int i = 0; i < 20; i++) {
            zip.getBitmapFromFileName("wallpaper_1.jpg");
            zip.getBitmapFromFileHeader(header);
        }
        // The loop makes 40 decodes, so leaking one descriptor per decode would add about 40. The
        // margin of 10 allows for unrelated descriptors.
        assertTrue(new File("/proc/self/fd").list().length < openFiles + 10);
    }

    @Test
    public void withAnotherPatternNamesListButNoImageDecodes() {
        // A different pattern gives a different password. Listing still works, but every decode
        // returns null.
        ZipManagerUtils zip = savedArchive("other%spattern");
        assertEquals(3, zip.getFileNameList().size());
        assertNull(zip.getBitmapFromFileName("wallpaper_1.jpg"));
        assertNull(zip.getBitmapFromFileHeader(zip.getFileHeaderList().get(0)));
    }

    @Test
    public void beforeAnyCopyListsAreEmptyAndBitmapsNull() {
        ZipManagerUtils zip = new ZipManagerUtils(context, Constant.LOCKED_FILE, context.getString(R.string.cypher_text));
        assertFalse(zip.isSaved());
        assertTrue(zip.getFileNameList().isEmpty());
        assertTrue(zip.getFileHeaderList().isEmpty());
        assertNull(zip.getBitmapFromFileName("wallpaper_1.jpg"));
        // A null header is accepted and yields null.
        assertNull(zip.getBitmapFromFileHeader(null));
    }

    @Test
    public void saveKeepsAnExistingCopyAndFailsWithoutTheAsset() throws Exception {
        Files.write(copy.toPath(), new byte[] {1, 2, 3});
        // When a copy already exists, SaveZipFile reports success and leaves its three bytes
        // untouched.
        assertTrue(new ZipManagerUtils(context, Constant.LOCKED_FILE, "").SaveZipFile());
        assertArrayEquals(new byte[] {1, 2, 3}, Files.readAllBytes(copy.toPath()));

        ZipManagerUtils missing = new ZipManagerUtils(context, "missing.zip", "");
        // A missing asset gives false and leaves no partial file behind.
        assertFalse(missing.SaveZipFile());
        assertFalse(new File(context.getExternalFilesDir(null), "missing.zip").exists());
    }
}
