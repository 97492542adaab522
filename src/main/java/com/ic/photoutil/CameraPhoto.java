/*
 * Prepares a camera capture and keeps the capture file's path as the only state between calls.
 * takePhotoIntent creates the file and stores its path, and the caller reads it with getPhotoPath
 * once the camera returns. addToGallery does nothing until a path is set.
 */
package com.ic.photoutil;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Makes the file the camera writes its photo into and the ACTION_IMAGE_CAPTURE intent for it.
 */
public class CameraPhoto {

    private Context context;
    private String photoPath;

    public CameraPhoto(Context context) {
        this.context = context;
    }

    public Intent takePhotoIntent() throws IOException {
        // Falls back to internal files/Pictures when external storage is unavailable and
        // getExternalFilesDir returns null.
        File storageDir = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        if (storageDir == null) {
            storageDir = new File(context.getFilesDir(), "Pictures");
        }
        if (!storageDir.exists() && !storageDir.mkdirs()) {
            throw new IOException("Cannot create " + storageDir);
        }

        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date());
        // createTempFile creates the empty file now and adds random characters before the suffix,
        // so captures within one second get separate files.
        File image = File.createTempFile("JPEG_" + timeStamp + "_", ".jpg", storageDir);
        photoPath = image.getAbsolutePath();

        // The authority must match a FileProvider declared for this package with the .fileprovider
        // suffix, or getUriForFile throws.
        Uri photoUri = FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", image);
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
        // Lets the camera app write through the URI.
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        return intent;
    }

    public void addToGallery() {
        if (photoPath == null) {
            return;
        }
        Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        mediaScanIntent.setData(Uri.fromFile(new File(photoPath)));
        context.sendBroadcast(mediaScanIntent);
    }

    public String getPhotoPath() {
        return photoPath;
    }

    public void setPhotoPath(String photoPath) {
        this.photoPath = photoPath;
    }
}
