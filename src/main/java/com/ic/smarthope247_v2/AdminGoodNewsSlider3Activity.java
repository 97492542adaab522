/*
 * Collects a third slider photo for a news item from the camera or the gallery and posts it as
 * Base64 together with the news id. onCreate checks the network, reads the id and the previous
 * step's message from the extras, creates the photo helpers only when all three permissions are
 * held, and wires the photo, send and skip controls. onActivityResult decodes the returned photo
 * as a preview and records it both in selectedPhoto and in the checked label text. The send button
 * checks that label, decodes selectedPhoto again and posts it, while Back is consumed.
 */
package com.ic.smarthope247_v2;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.TextInputLayout;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.ic.ConnectivityHelper;
import com.ic.genasync12.AsyncResponse;
import com.ic.genasync12.PostResponseAsyncTask;
import com.ic.photoutil.CameraPhoto;
import com.ic.photoutil.GalleryPhoto;
import com.ic.photoutil.ImageBase64;
import com.ic.photoutil.ImageLoader;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.HashMap;

import static android.Manifest.permission.CAMERA;
import static android.Manifest.permission.READ_EXTERNAL_STORAGE;
import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;

/**
 * Third and last step of the same flow: it uploads the third slider photo for the news id received
 * from AdminGoodNewsSlider2Activity and then returns to the unpublished news list. It follows the
 * same rules as the first two steps.
 */
public class AdminGoodNewsSlider3Activity extends AppCompatActivity {
    final String LOG =AdminGoodNewsSlider3Activity.class.getSimpleName();
    /**
     * Request code of the permission prompt; onRequestPermissionsResult acts only on this value.
     */
    public static final int RequestPermissionCode = 3;

    /**
     * Both stay null until all three permissions are granted, either at start or in
     * onRequestPermissionsResult; the photo chooser and onActivityResult use them.
     */
    CameraPhoto cameraPhoto;
    GalleryPhoto galleryPhoto;

    /**
     * Request codes that onActivityResult matches to tell a camera result from a gallery pick.
     */
    final int CAMERA_REQUEST = 1232;
    final int GALLERY_REQUEST = 2313;
    /**
     * Path of the last photo that decoded; the send button reads it.
     */
    String selectedPhoto;
    ImageView iv_Foto;
    TextView tv_UploadFoto;
    TextView tv_pesan;
    Button btn_camera, btn_galeri, btn_kirim;
    private TextInputLayout ii_foto;
    /**
     * Read from the extras. Both stay null when there are no extras, and getIdBerita is posted as
     * txtIdBerita as it stands.
     */
    String getIdBerita, getPesan;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_admin_good_news_slider3);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        // onCreate goes on behind the dialog. setCancelable(false) leaves its button as the only
        // way to dismiss it, and that button finishes the activity and restarts it with the same
        // intent.
        if (!ConnectivityHelper.isConnectedToNetwork(AdminGoodNewsSlider3Activity.this)) {
            AlertDialog.Builder builder = new AlertDialog.Builder(AdminGoodNewsSlider3Activity.this);
            builder.setTitle("INFORMASI");
            builder.setMessage("Periksa koneksi internet Anda dan coba lagi ?");
            builder.setPositiveButton("COBA LAGI", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    // Restart the activity to retry the connection
                    AdminGoodNewsSlider3Activity.this.finish();
                    startActivity(getIntent());
                }
            });

            builder.setCancelable(false);

            builder.show();
        }

        Bundle bundleAkhir = getIntent().getExtras();
        if (bundleAkhir != null) {
            // The extras are cast to String, so values put under these keys with another type
            // throw ClassCastException here.
            getIdBerita = (String)  bundleAkhir.get("KirimIdBerita");
            getPesan = (String)  bundleAkhir.get("KirimPesanSlider2");
        }

        ii_foto = (TextInputLayout) findViewById(R.id.input_layout_foto);
        tv_UploadFoto = (TextView) findViewById(R.id.tvUploadFoto);
        tv_pesan = (TextView) findViewById(R.id.tvPesan);
        // A null message leaves the text view empty.
        tv_pesan.setText(getPesan);

        // When any permission is missing, the helpers are left null, and the send button and the
        // photo view are disabled to keep their handlers from running until the permissions asked
        // for here are granted.
        if (checkPermission()) {
            cameraPhoto = new CameraPhoto(getApplicationContext());
            galleryPhoto = new GalleryPhoto(getApplicationContext());
        } else {
            Toast.makeText(this, "Butuh Aktifkan Permission", Toast.LENGTH_LONG).show();
            findViewById(R.id.btnKirim).setEnabled(false);
            findViewById(R.id.ivFoto).setEnabled(false);
            requestPermission();
        }

        iv_Foto = (ImageView) findViewById(R.id.ivFoto);
        iv_Foto.setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {
                // Each tap builds and shows a new chooser from layout_upload. Its buttons are
                // looked up only after show(), since an AlertDialog creates its content views when
                // it is first shown.
                AlertDialog dialogC = new AlertDialog.Builder(AdminGoodNewsSlider3Activity.this)
                        .setView(R.layout.layout_upload).create();
                dialogC.show();

                btn_camera = (Button) dialogC.findViewById(R.id.btnCamera);
                btn_camera.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View arg0) {
                        // takePhotoIntent creates the target file and stores its path in
                        // cameraPhoto; an IOException means no file could be made, and the chooser
                        // stays open.
                        try {
                            // The photo is added to the gallery in onActivityResult, after the
                            // camera has returned it.
                            startActivityForResult(cameraPhoto.takePhotoIntent(), CAMERA_REQUEST);
                            dialogC.dismiss();
                        } catch (IOException e) {
                            Toast.makeText(getApplicationContext(), "Something Wrong while taking photos", Toast.LENGTH_SHORT).show();
                        }
                    }
                });

                btn_galeri = (Button) dialogC.findViewById(R.id.btnGaleri);
                btn_galeri.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View arg0) {

                        // The picked image comes back to onActivityResult under GALLERY_REQUEST.
                        startActivityForResult(galleryPhoto.openGalleryIntent(), GALLERY_REQUEST);
                        dialogC.dismiss();
                    }
                });




            }
        });

        btn_kirim = (Button) findViewById(R.id.btnKirim);
        btn_kirim.setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {



                try {
                    // validateFoto shows its own error, so a failed check just returns.
                    if (!validateFoto()) {
                        return;
                    }

                    // The upload is decoded again from selectedPhoto with the same 512x512 request
                    // as the preview: a 4000x3000 photo is sampled by 4 to 1000x750, then sent as
                    // JPEG at quality 90.
                    Bitmap bitmap = ImageLoader.init().from(selectedPhoto).requestSize(512, 512).getBitmap();
                    String encodedImage = ImageBase64.encode(bitmap);
                    Log.d(LOG, encodedImage);

                    HashMap<String, String> postData = new HashMap<String, String>();
                    // PostResponseAsyncTask URL-encodes these values, including the line breaks
                    // that the Base64 text contains.
                    postData.put("txtFoto", encodedImage);
                    postData.put("txtIdBerita", getIdBerita);
                    postData.put("mobile", "android");

                    PostResponseAsyncTask task1 = new PostResponseAsyncTask(AdminGoodNewsSlider3Activity.this, postData, new AsyncResponse() {
                        @Override
                        public void processFinish(String s) {

                            Log.d(LOG, s);

                            // A failed request arrives as an empty string and shows the failure
                            // toast. On success the belum-publish list opens, and this activity is
                            // not finished, so it stays beneath that list.
                            if(s.contains("success")){
                                Toast.makeText(AdminGoodNewsSlider3Activity.this, "Berhasil", Toast.LENGTH_SHORT).show();
                                Intent intent = new Intent(AdminGoodNewsSlider3Activity.this, AdminGoodNewsActivity.class);
                                intent.putExtra("getItem", "belum-publish");
                                startActivity(intent);

                            } else {
                                Toast.makeText(AdminGoodNewsSlider3Activity.this, "Gagal", Toast.LENGTH_SHORT).show();
                            }

                        }
                    });

                    task1.execute("https://backend.example/ic/hope-android/admin_insert_berita_slider3.php");

                } catch (FileNotFoundException e) {
                    Toast.makeText(getApplicationContext(), "Something Wrong while loading photos", Toast.LENGTH_SHORT).show();
                }
            }
        });

        Button btnLewati=(Button)findViewById(R.id.btnLewati);
        btnLewati.setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {
                // Skips the upload and opens the belum-publish list without posting anything.
                Intent intent = new Intent(AdminGoodNewsSlider3Activity.this, AdminGoodNewsActivity.class);
                intent.putExtra("getItem", "belum-publish");
                startActivity(intent);

            }
        });
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled camera or gallery returns a different result code and changes nothing here.
        if (resultCode == RESULT_OK) {
            if (requestCode == CAMERA_REQUEST) {
                // The camera wrote into the file that takePhotoIntent created, so the path stored
                // in cameraPhoto is used and the result intent is not read.
                String photoPath = cameraPhoto.getPhotoPath();
                cameraPhoto.addToGallery();
                try {
                    Bitmap bitmap = ImageLoader.init().from(photoPath).requestSize(512, 512).getBitmap();

                    iv_Foto.setImageBitmap(bitmap);
                    // This exact text is the flag that validateFoto compares before sending;
                    // setting it together with selectedPhoto keeps the two in step.
                    tv_UploadFoto.setText("Upload-Foto-Slider-3" + '\u2713');
                    selectedPhoto = photoPath;
                } catch (FileNotFoundException e) {
                    Toast.makeText(getApplicationContext(), "Something Wrong while loading photos", Toast.LENGTH_SHORT).show();
                }
            } else if (requestCode == GALLERY_REQUEST) {
                // getPath turns the returned URI into a readable path, copying it into the cache
                // when needed, or returns null, which makes getBitmap throw FileNotFoundException.
                Uri uri = data.getData();

                galleryPhoto.setPhotoUri(uri);
                String photoPath = galleryPhoto.getPath();
                // selectedPhoto is set only once decoding succeeds, so a failed pick keeps the
                // earlier photo and label, or the unchecked label that blocks sending.
                try {
                    Bitmap bitmap = ImageLoader.init().from(photoPath).requestSize(512, 512).getBitmap();
                    iv_Foto.setImageBitmap(bitmap);
                    tv_UploadFoto.setText("Upload-Foto-Slider-3" + '\u2713');
                    selectedPhoto = photoPath;
                } catch (FileNotFoundException e) {
                    Toast.makeText(getApplicationContext(), "Something Wrong while choosing photos", Toast.LENGTH_SHORT).show();
                }

            }
        }
    }

    private void requestPermission() {
        // Asks for the three permissions in one prompt; the answer arrives in
        // onRequestPermissionsResult.
        ActivityCompat.requestPermissions(AdminGoodNewsSlider3Activity.this, new
                String[]{READ_EXTERNAL_STORAGE, WRITE_EXTERNAL_STORAGE, CAMERA}, RequestPermissionCode);

    }

    private boolean checkPermission() {
        int read = ContextCompat.checkSelfPermission(getApplicationContext(), READ_EXTERNAL_STORAGE);
        int write = ContextCompat.checkSelfPermission(getApplicationContext(), WRITE_EXTERNAL_STORAGE);
        int camera = ContextCompat.checkSelfPermission(getApplicationContext(),
                CAMERA);

        // True only when all three permissions are granted.
        return read == PackageManager.PERMISSION_GRANTED
                && write == PackageManager.PERMISSION_GRANTED
                && camera == PackageManager.PERMISSION_GRANTED;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {

            case RequestPermissionCode:

                // The indexes follow the request order read, write, camera. A denial asks again
                // while Android still shows the prompt; a final refusal ends it.
                if (grantResults.length > 0) {
                    boolean ReadPermission = grantResults[0] == PackageManager.PERMISSION_GRANTED;
                    boolean WritePermission = grantResults[1] == PackageManager.PERMISSION_GRANTED;
                    boolean CameraPermission = grantResults[2] ==
                            PackageManager.PERMISSION_GRANTED;

                    // Any single denial leaves the helpers null and the controls disabled.
                    if (!ReadPermission || !WritePermission || !CameraPermission) {
                        if (ActivityCompat.shouldShowRequestPermissionRationale(this, permissions[0])
                                || ActivityCompat.shouldShowRequestPermissionRationale(this, permissions[1])
                                || ActivityCompat.shouldShowRequestPermissionRationale(this, permissions[2])) {
                            // A repeated request runs this callback again with new results.
                            requestPermission();
                        }
                    } else {
                        // On a full grant the helpers are created and the controls disabled in
                        // onCreate are enabled again.
                        cameraPhoto = new CameraPhoto(getApplicationContext());
                        galleryPhoto = new GalleryPhoto(getApplicationContext());
                        btn_kirim.setEnabled(true);
                        iv_Foto.setEnabled(true);
                    }
                }

                break;
        }
    }


    private boolean validateFoto() {
        // Sending is gated on the label text set in onActivityResult. The suffix "Slider-3" must
        // match the text set there exactly, or validation never passes.
        if (!tv_UploadFoto.getText().toString().trim().equals("Upload-Foto-Slider-3" + '\u2713')) {
            // The error appears under the photo field and as a toast; once a photo is set, the
            // else branch clears it on the next send.
            ii_foto.setError("Silahkan upload Foto");
            Toast.makeText(this, "Silahkan upload Foto", Toast.LENGTH_SHORT).show();
            return false;
        } else {
            ii_foto.setErrorEnabled(false);
        }

        return true;
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)  {
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                // Back is consumed with a hint, leaving the upload or the skip button as the ways
                // to the list.
                Toast.makeText(AdminGoodNewsSlider3Activity.this, "Silahkan upload Foto Dulu / Klik Lewati", Toast.LENGTH_SHORT).show();
                return true;
            }
        return super.onKeyDown(keyCode, event);
    }


}
