/*
 * Decodes an image in two passes: the first reads only its dimensions, and the second decodes with
 * a power-of-two sample size computed from them. Each init() call makes a new loader, so no state
 * is shared between loads. from must set the path before getBitmap; without requestSize the image
 * decodes at full size.
 */
package com.ic.photoutil;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileNotFoundException;

/**
 * Decodes an image file, scaled down towards the requested size.
 * ImageLoader.init().from(path).requestSize(w, h).getBitmap()
 */
public class ImageLoader {

    private String path;
    private int width;
    private int height;

    public static ImageLoader init() {
        return new ImageLoader();
    }

    public ImageLoader from(String path) {
        this.path = path;
        return this;
    }

    public ImageLoader requestSize(int width, int height) {
        this.width = width;
        this.height = height;
        return this;
    }

    public Bitmap getBitmap() throws FileNotFoundException {
        if (path == null || !new File(path).isFile()) {
            throw new FileNotFoundException("Image not found: " + path);
        }

        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        // Returns no bitmap; only outWidth and outHeight are filled, or set to -1 if the file
        // cannot be decoded.
        BitmapFactory.decodeFile(path, options);

        options.inSampleSize = sampleSize(options.outWidth, options.outHeight);
        options.inJustDecodeBounds = false;
        Bitmap bitmap = BitmapFactory.decodeFile(path, options);
        if (bitmap == null) {
            throw new FileNotFoundException("Not an image: " + path);
        }
        return bitmap;
    }

    private int sampleSize(int outWidth, int outHeight) {
        int sample = 1;
        // A missing request size or unreadable bounds keep full size.
        if (width <= 0 || height <= 0 || outWidth <= 0 || outHeight <= 0) {
            return sample;
        }
        // Halve while the result stays at least the requested size on both sides.
        while ((outWidth / (sample * 2)) >= width && (outHeight / (sample * 2)) >= height) {
            sample *= 2;
        }
        return sample;
    }
}
