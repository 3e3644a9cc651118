/*
 * Displays one wallpaper preview page: the image entry name arrives in the argument bundle under
 * KEY_IMAGEPATH, and once the activity exists the bitmap is decoded from the application's archive
 * into the ImageView kept from onCreateView.
 */
package com.talberio.horrorwallpaper;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

public class WallpaperSlidePageFragment extends Fragment {

    public static final String KEY_IMAGEPATH = "key_imagepath";

    /**
     * Callers build the bundle themselves; it should hold the entry name under KEY_IMAGEPATH, or
     * the page stays blank.
     */
    public static WallpaperSlidePageFragment newInstance(Bundle bundle) {
        WallpaperSlidePageFragment wallpaperSlidePageFragment = new WallpaperSlidePageFragment();
        wallpaperSlidePageFragment.setArguments(bundle);
        return wallpaperSlidePageFragment;
    }

    private ImageView imageviewPreview = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {


        ViewGroup rootView = (ViewGroup) inflater.inflate(
                R.layout.fragment_wallpaperslidepage, container, false);
        imageviewPreview = rootView.findViewById(R.id.imageviewPreview);
        return rootView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        try {
            // Decoding runs synchronously in this callback; a finishing activity, missing
            // arguments, an empty name or an entry that doesn't decode leaves the preview empty,
            // and any exception is only printed.
            if (!getActivity().isFinishing() && getArguments() != null) {
                String imagename = getArguments().getString(KEY_IMAGEPATH);
                if (!TextUtils.isEmpty(imagename)) {
                    Bitmap bitmap = ((OvteApplication) getActivity().getApplicationContext()).getZipManagerUtils().getBitmapFromFileName(imagename);
                    if (bitmap != null) imageviewPreview.setImageBitmap(bitmap);
                }
            }

        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

}
