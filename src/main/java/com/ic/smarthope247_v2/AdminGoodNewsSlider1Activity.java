/*
 * Lets an admin attach a first slider photo to a news item whose ID arrives in the intent, then
 * moves on to the second slider screen. onCreate reads the extras, checks the network and the
 * read, write and camera permissions, and wires the photo, send and skip handlers. A photo taken
 * with the camera or picked from the gallery comes back through onActivityResult, which shows it,
 * puts a check mark on the label and stores its path in selectedPhoto. The send handler checks
 * that label with validateFoto, loads the photo again from selectedPhoto, Base64-encodes it and
 * posts it with the news ID. A reply containing "success" opens AdminGoodNewsSlider2Activity with
 * the ID and a message.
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

public class AdminGoodNewsSlider1Activity extends AppCompatActivity {
    final String LOG =AdminGoodNewsSlider1Activity.class.getSimpleName();
    /**
     * Request code for the permission prompt; onRequestPermissionsResult acts only on this value
     * in its switch, so the two must stay equal.
     */
    public static final int RequestPermissionCode = 3;

    CameraPhoto cameraPhoto;
    GalleryPhoto galleryPhoto;

    /**
     * These two codes let onActivityResult tell a camera result from a gallery result; their
     * values only need to differ from each other.
     */
    final int CAMERA_REQUEST = 1232;
    final int GALLERY_REQUEST = 2313;
    /**
     * Path of the last photo that loaded without error; the send handler decodes the file again
     * from this path instead of reusing the preview bitmap.
     */
    String selectedPhoto;
    ImageView iv_Foto;
    TextView tv_UploadFoto;
    TextView tv_pesan;
    Button btn_camera, btn_galeri, btn_kirim;
    private TextInputLayout ii_foto;
    /**
     * News ID and the message shown at the top, both read from the intent extras; both stay null
     * when the intent carries no extras.
     */
    String getIdBerita, getPesan;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_admin_good_news_slider1);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        // The warning dialog does not stop setup: onCreate goes on to build the whole screen
        // underneath, and the dialog cannot be dismissed by tapping outside it.
        if (!ConnectivityHelper.isConnectedToNetwork(AdminGoodNewsSlider1Activity.this)) {
            AlertDialog.Builder builder = new AlertDialog.Builder(AdminGoodNewsSlider1Activity.this);
            builder.setTitle("INFORMASI");
            builder.setMessage("Periksa koneksi internet Anda dan coba lagi ?");
            builder.setPositiveButton("COBA LAGI", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    // Restart the activity to retry the connection
                    AdminGoodNewsSlider1Activity.this.finish();
                    // getIntent() hands back the intent this screen was started with, so the ID
                    // and message extras reach the restarted screen too.
                    startActivity(getIntent());
                }
            });

            builder.setCancelable(false);

            builder.show();
        }

        Bundle bundleAkhir = getIntent().getExtras();
        if (bundleAkhir != null) {
            // The keys must match the extras put in by the screen that starts this one; a missing
            // key leaves the field null.
            getIdBerita = (String)  bundleAkhir.get("KirimIdBerita");
            getPesan = (String)  bundleAkhir.get("KirimPesan");
        }

        ii_foto = (TextInputLayout) findViewById(R.id.input_layout_foto);
        tv_UploadFoto = (TextView) findViewById(R.id.tvUploadFoto);
        tv_pesan = (TextView) findViewById(R.id.tvPesan);
        tv_pesan.setText(getPesan);

        // Camera and gallery helpers exist only when all three permissions are granted. Otherwise
        // the send button and the photo view are disabled, so their handlers, which use these
        // helpers, are not reached, until onRequestPermissionsResult gets the grant asked for here.
        if (checkPermission()) {
            cameraPhoto = new CameraPhoto(getApplicationContext());
            galleryPhoto = new GalleryPhoto(getApplicationContext());
        } else {
            Toast.makeText(this, "Butuh Aktifkan Permission", Toast.LENGTH_LONG).show();
            findViewById(R.id.btnKirim).setEnabled(false);
            findViewById(R.id.ivFoto).setEnabled(false);
            requestPermission();
        }

        // iv_Foto is assigned only here, which is why the disable step above looks the view up by
        // ID.
        iv_Foto = (ImageView) findViewById(R.id.ivFoto);
        iv_Foto.setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {
                // A new dialog is built on every tap, so its buttons are looked up and given
                // listeners each time; they are looked up after show() so that the dialog's layout
                // is already in place.
                AlertDialog dialogC = new AlertDialog.Builder(AdminGoodNewsSlider1Activity.this)
                        .setView(R.layout.layout_upload).create();
                dialogC.show();

                btn_camera = (Button) dialogC.findViewById(R.id.btnCamera);
                btn_camera.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View arg0) {
                        try {
                            // addToGallery runs in onActivityResult, once the photo has been
                            // taken. The path it uses comes from takePhotoIntent.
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

                        // The gallery hands back a URI, which onActivityResult turns into a file
                        // path through this same galleryPhoto.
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
                    // The check reads the label, not selectedPhoto: only the exact text set after
                    // a successful load, "Upload-Foto-Slider-1" followed by a check mark, lets
                    // sending go on.
                    if (!validateFoto()) {
                        return;
                    }

                    // The file is reloaded with the same 512 by 512 size request as the preview,
                    // then encoded into a Base64 string for the form field.
                    Bitmap bitmap = ImageLoader.init().from(selectedPhoto).requestSize(512, 512).getBitmap();
                    String encodedImage = ImageBase64.encode(bitmap);
                    Log.d(LOG, encodedImage);

                    // Form fields sent to the server: the encoded photo, the news ID from the
                    // extras and a fixed client marker.
                    HashMap<String, String> postData = new HashMap<String, String>();
                    postData.put("txtFoto", encodedImage);
                    postData.put("txtIdBerita", getIdBerita);
                    postData.put("mobile", "android");

                    PostResponseAsyncTask task1 = new PostResponseAsyncTask(AdminGoodNewsSlider1Activity.this, postData, new AsyncResponse() {
                        @Override
                        public void processFinish(String s) {
                            Log.d(LOG, s);
                            // Any reply that contains "success" anywhere counts as success;
                            // otherwise only a toast is shown, and the user can pick again or send
                            // again.
                            if(s.contains("success")){
                                Toast.makeText(AdminGoodNewsSlider1Activity.this, "Berhasil", Toast.LENGTH_SHORT).show();
                                // The next screen reads "KirimIdBerita" and "KirimPesanSlider1",
                                // so these keys must match what it looks up.
                                Intent intent = new Intent(AdminGoodNewsSlider1Activity.this, AdminGoodNewsSlider2Activity.class);
                                intent.putExtra("KirimIdBerita", getIdBerita);
                                intent.putExtra("KirimPesanSlider1", "Selamat Foto Slider 1 Berhasil disimpan ");
                                startActivity(intent);

                            } else {
                                Toast.makeText(AdminGoodNewsSlider1Activity.this, "Gagal", Toast.LENGTH_SHORT).show();
                            }
                        }
                    });

                    task1.execute("https://backend.example/ic/hope-android/admin_insert_berita_slider1.php");

                } catch (FileNotFoundException e) {
                    Toast.makeText(getApplicationContext(), "Something Wrong while loading photos", Toast.LENGTH_SHORT).show();
                }



            }
        });

        // Skipping opens the second slider screen without any upload, passing the same ID and the
        // same kind of message as a successful send.
        Button btnLewati=(Button)findViewById(R.id.btnLewati);
        btnLewati.setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {
                Intent intent = new Intent(AdminGoodNewsSlider1Activity.this, AdminGoodNewsSlider2Activity.class);
                intent.putExtra("KirimIdBerita", getIdBerita);
                intent.putExtra("KirimPesanSlider1", "Selamat Foto Slider 1 Berhasil disimpan");
                startActivity(intent);

            }
        });




    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled capture or pick is ignored, so any photo chosen earlier stays in place.
        if (resultCode == RESULT_OK) {
            if (requestCode == CAMERA_REQUEST) {
                // The path comes from the cameraPhoto that built the capture intent, so this must
                // be the same helper instance that started the camera.
                String photoPath = cameraPhoto.getPhotoPath();
                cameraPhoto.addToGallery();
                try {

                    Bitmap bitmap = ImageLoader.init().from(photoPath).requestSize(512, 512).getBitmap();

                    iv_Foto.setImageBitmap(bitmap);
                    // This exact text is what validateFoto compares against later; changing it
                    // here means changing that comparison too.
                    tv_UploadFoto.setText("Upload-Foto-Slider-1" + '\u2713');
                    selectedPhoto = photoPath;



                } catch (FileNotFoundException e) {
                    Toast.makeText(getApplicationContext(), "Something Wrong while loading photos", Toast.LENGTH_SHORT).show();
                }
            } else if (requestCode == GALLERY_REQUEST) {
                // For the gallery, the path is resolved from the returned URI. selectedPhoto is
                // updated only once loading succeeds, so if loading fails an earlier photo and its
                // label stay in place, and without one sending is still refused.
                Uri uri = data.getData();

                // The helper turns the returned URI into a file path that ImageLoader can open.
                galleryPhoto.setPhotoUri(uri);
                String photoPath = galleryPhoto.getPath();
                try {
                    Bitmap bitmap = ImageLoader.init().from(photoPath).requestSize(512, 512).getBitmap();
                    iv_Foto.setImageBitmap(bitmap);
                    tv_UploadFoto.setText("Upload-Foto-Slider-1" + '\u2713');
                    selectedPhoto = photoPath;

                } catch (FileNotFoundException e) {
                    Toast.makeText(getApplicationContext(), "Something Wrong while choosing photos", Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    /**
     * Shows the system prompt for all three permissions at once; the answer comes back in
     * onRequestPermissionsResult under RequestPermissionCode.
     */
    private void requestPermission() {
        ActivityCompat.requestPermissions(AdminGoodNewsSlider1Activity.this, new
                String[]{READ_EXTERNAL_STORAGE, WRITE_EXTERNAL_STORAGE, CAMERA}, RequestPermissionCode);

    }

    /**
     * True only when read, write and camera are all granted; a single missing one is enough to
     * disable the photo and send views in onCreate.
     */
    private boolean checkPermission() {
        int read = ContextCompat.checkSelfPermission(getApplicationContext(), READ_EXTERNAL_STORAGE);
        int write = ContextCompat.checkSelfPermission(getApplicationContext(), WRITE_EXTERNAL_STORAGE);
        int camera = ContextCompat.checkSelfPermission(getApplicationContext(),
                CAMERA);

        return read == PackageManager.PERMISSION_GRANTED
                && write == PackageManager.PERMISSION_GRANTED
                && camera == PackageManager.PERMISSION_GRANTED;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // The results are read by position, in the order of the array given in requestPermission:
        // read, write, camera. A denial asks again while Android still shows the prompt.
        switch (requestCode) {

            case RequestPermissionCode:

                // An empty result, which Android gives when the prompt is interrupted, changes
                // nothing, so the views stay disabled.
                if (grantResults.length > 0) {
                    boolean ReadPermission = grantResults[0] == PackageManager.PERMISSION_GRANTED;
                    boolean WritePermission = grantResults[1] == PackageManager.PERMISSION_GRANTED;
                    boolean CameraPermission = grantResults[2] ==
                            PackageManager.PERMISSION_GRANTED;

                    if (!ReadPermission || !WritePermission || !CameraPermission) {
                        if (ActivityCompat.shouldShowRequestPermissionRationale(this, permissions[0])
                                || ActivityCompat.shouldShowRequestPermissionRationale(this, permissions[1])
                                || ActivityCompat.shouldShowRequestPermissionRationale(this, permissions[2])) {
                            requestPermission();
                        }
                    } else {
                        // With all three granted, the helpers are created and the views enabled;
                        // onCreate has finished by the time this result arrives, so btn_kirim and
                        // iv_Foto are already set.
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
        // Example: a label still showing its layout text, or one reading "Upload-Foto-Slider-2"
        // with the check mark, fails this comparison and shows the error; trim() strips only outer
        // spaces.
        if (!tv_UploadFoto.getText().toString().trim().equals("Upload-Foto-Slider-1" + '\u2713')) {
            ii_foto.setError("Silahkan upload Foto");
            Toast.makeText(this, "Silahkan upload Foto", Toast.LENGTH_SHORT).show();
            return false;
        } else {
            // Turning the error off also clears a message left from an earlier failed check.
            ii_foto.setErrorEnabled(false);
        }

        return true;
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)  {
            // Returning true consumes Back, so the screen stays open; the only ways forward are
            // sending a photo or the skip button.
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                Toast.makeText(AdminGoodNewsSlider1Activity.this, "Silahkan upload Foto Dulu / Klik Lewati", Toast.LENGTH_SHORT).show();
                return true;
            }
        return super.onKeyDown(keyCode, event);
    }






}
