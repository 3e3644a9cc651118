package devicestub;

import android.app.WallpaperManager;
import android.graphics.Bitmap;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stand-in for the device's wallpaper service: a Robolectric shadow of WallpaperManager with only
 * the two members WallpaperUtils calls, keeping what it was given. Robolectric 4.18.1's own shadow
 * cannot load on SDK 35.
 */
@Implements(WallpaperManager.class)
public class ShadowWallpaperManager {

    public Bitmap bitmap = null;
    public int desiredWidth = 0;
    public int desiredHeight = 0;

    @Implementation
    protected void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    @Implementation
    protected void suggestDesiredDimensions(int width, int height) {
        desiredWidth = width;
        desiredHeight = height;
    }
}
