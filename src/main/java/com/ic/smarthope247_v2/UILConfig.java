/*
 * Builds a Universal Image Loader configuration from the application context. Its default display
 * options cache images in memory and on disk, and they show placeholder_foto while an image loads,
 * when the URI is empty and when loading fails.
 */
package com.ic.smarthope247_v2;

import android.content.Context;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

/**
 * The Universal Image Loader setup shared by the screens that show news photos.
 */
public class UILConfig {

    public static ImageLoaderConfiguration config(Context context) {
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .showImageOnLoading(R.drawable.placeholder_foto)
                .showImageForEmptyUri(R.drawable.placeholder_foto)
                .showImageOnFail(R.drawable.placeholder_foto)
                .build();

        return new ImageLoaderConfiguration.Builder(context.getApplicationContext())
                .defaultDisplayImageOptions(options)
                .build();
    }
}
