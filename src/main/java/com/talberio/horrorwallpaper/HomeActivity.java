/*
 * Shows a swipeable pager of archive images whose names arrive in the launching intent's
 * "key_imageslist" extra, with buttons that set the current image as wallpaper, share it, or open
 * the publisher's store page. onCreate reads the list before it builds the pager adapter, because
 * the adapter reads imageslist for the page count and for each page's name. All three button
 * handlers find the current image through getCurrentImageName, which indexes that same list by the
 * pager's position. The result of setting the wallpaper comes back through a main-looper Handler
 * that turns the result code into a toast.
 */
package com.talberio.horrorwallpaper;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.Toast;

import com.talberio.config.Constant;
import com.talberio.util.CommonUtils;
import com.talberio.util.WallpaperUtils;

import java.util.ArrayList;

/**
 * Pages through the archive's images by the names SplashScreen hands over under
 * "key_imageslist", and sets, shares or leads to more apps from the current one.
 */
public class HomeActivity extends FragmentActivity {

    private ArrayList<String> imageslist = null;
    private ViewPager viewpager = null;
    private WallpaperUtils wallpaperUtils = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);

        // This must run before setAdapter. If the extra is absent, imageslist stays null and
        // getCount throws as soon as the pager asks for its size.
        imageslist = getIntent().getStringArrayListExtra("key_imageslist");
        viewpager = findViewById(R.id.viewpager);
        viewpager.setAdapter(new WallpaperSlidePagerAdapter(getSupportFragmentManager()));

        // The handler is bound to the main looper, so the toast is shown on the UI thread
        // whichever thread WallpaperUtils sends its message from.
        wallpaperUtils = new WallpaperUtils(this, new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                // Every what other than SUCCESS shows the failure text, not just one failure code.
                int text = msg.what == WallpaperUtils.SUCCESS ? R.string.wallpaper_success : R.string.wallpaper_fail;
                Toast.makeText(HomeActivity.this, text, Toast.LENGTH_SHORT).show();
            }
        });

        findViewById(R.id.btnSetWallpaper).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
                // The display's pixel size is passed as the wanted size. HomeActivityTest checks
                // that these numbers reach the wallpaper manager's desired dimensions.
                wallpaperUtils.setResourceAsWallpaper(displayMetrics.widthPixels, displayMetrics.heightPixels, getCurrentImageName());
            }
        });

        findViewById(R.id.btnShare).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Read anew: shareMedia recycles the bitmap it is given.
                Bitmap bitmap = ((OvteApplication) getApplicationContext()).getZipManagerUtils().getBitmapFromFileName(getCurrentImageName());
                // The share text is the store link for this app's own package name.
                CommonUtils.shareMedia(HomeActivity.this, getString(R.string.app_name), CommonUtils.getGooglePlayStoreLink(getPackageName()), bitmap);
            }
        });

        findViewById(R.id.btnMoreApps).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                CommonUtils.getMoreGooglePlayPublisherApp(HomeActivity.this, Constant.PUBLISHER_NAME);
            }
        });
    }

    /**
     * The pager position is used directly as an index into imageslist, because getItem builds page
     * i from imageslist.get(i). For example, after setCurrentItem(1) with the three sorted names,
     * this returns "wallpaper_2.jpg".
     */
    private String getCurrentImageName() {
        return imageslist.get(viewpager.getCurrentItem());
    }

    /**
     * A state pager adapter can destroy off-screen page fragments and later rebuild them through
     * getItem. So each page must be rebuilt from its position alone.
     */
    private class WallpaperSlidePagerAdapter extends FragmentStatePagerAdapter {

        WallpaperSlidePagerAdapter(FragmentManager fragmentManager) {
            super(fragmentManager);
        }

        @Override
        public Fragment getItem(int position) {
            Bundle bundle = new Bundle();
            // The page receives only its image name. Reading the image from the archive is left to
            // the fragment.
            bundle.putString(WallpaperSlidePageFragment.KEY_IMAGEPATH, imageslist.get(position));
            return WallpaperSlidePageFragment.newInstance(bundle);
        }

        @Override
        public int getCount() {
            return imageslist.size();
        }
    }
}
