/*
 * Resolves a gallery pick into a readable file path. The caller stores the returned URI with
 * setPhotoUri. getPath then tries the URI's own path, then the MediaStore data column, then a copy
 * into the cache directory, and returns null when none applies.
 */
package com.ic.photoutil;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Opens the gallery and turns the URI it returns into a file path that ImageLoader can read.
 */
public class GalleryPhoto {

    private static final String LOG = GalleryPhoto.class.getSimpleName();

    private Context context;
    private Uri photoUri;

    public GalleryPhoto(Context context) {
        this.context = context;
    }

    public Intent openGalleryIntent() {
        // The chosen item's content URI comes back as the data of the result intent.
        return new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
    }

    public void setPhotoUri(Uri photoUri) {
        this.photoUri = photoUri;
    }

    public String getPath() {
        if (photoUri == null) {
            return null;
        }
        String scheme = photoUri.getScheme();
        if (scheme == null || ContentResolver.SCHEME_FILE.equals(scheme)) {
            return photoUri.getPath();
        }
        if (ContentResolver.SCHEME_CONTENT.equals(scheme)) {
            String path = queryDataColumn();
            // The data column can be absent or name a file the app cannot read, so such paths fall
            // back to a copy.
            if (path != null && new File(path).canRead()) {
                return path;
            }
            return copyToCache();
        }
        // Any other scheme gives null.
        return null;
    }

    private String queryDataColumn() {
        Cursor cursor = null;
        try {
            String[] projection = {MediaStore.Images.Media.DATA};
            cursor = context.getContentResolver().query(photoUri, projection, null, null, null);
            // Only the first row is read; a missing column gives -1.
            if (cursor != null && cursor.moveToFirst()) {
                int index = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
                if (index >= 0) {
                    return cursor.getString(index);
                }
            }
        } catch (RuntimeException e) {
            Log.w(LOG, "no data column for " + photoUri, e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return null;
    }

    private String copyToCache() {
        InputStream in = null;
        OutputStream out = null;
        try {
            in = context.getContentResolver().openInputStream(photoUri);
            if (in == null) {
                return null;
            }
            // Each copy gets a new millisecond-stamped name. The suffix is always .jpg, but
            // BitmapFactory decodes by content, so other supported formats still load.
            File file = new File(context.getCacheDir(), "gallery_" + System.currentTimeMillis() + ".jpg");
            out = new FileOutputStream(file);
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
            // The finally block closes both streams before the caller receives this path.
            return file.getAbsolutePath();
        } catch (IOException e) {
            Log.e(LOG, "cannot copy " + photoUri, e);
            return null;
        } catch (RuntimeException e) {
            Log.e(LOG, "cannot copy " + photoUri, e);
            return null;
        } finally {
            try {
                if (in != null) {
                    in.close();
                }
                if (out != null) {
                    out.close();
                }
            } catch (IOException e) {
                Log.w(LOG, "close failed", e);
            }
        }
    }
}
