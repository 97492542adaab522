/*
 * Lets the user pick a profile photo by camera or gallery, previews it, and uploads it
 * Base64-encoded with the session's email before moving on to DaftarFoto3Activity. The CameraPhoto
 * and GalleryPhoto helpers are created only once the storage and camera permissions are granted,
 * either at start or in the permission callback, and until then the image and send controls stay
 * disabled. A loaded photo's path is kept in selectedPhoto, and a check mark is added to the
 * label, which validateFoto tests before sending. The toolbar's up arrow and the back key both
 * show a reminder instead of leaving the screen.
 */
package com.ic.smarthope247_v2;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.TextInputLayout;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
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

public class DaftarFoto2Activity extends AppCompatActivity {
    /**
     * Tag for server replies; TAG is used for logging the encoded image.
     */
    final String LOG = "DaftarFoto2";
    /**
     * Session preferences: emaillogin is read from them once in onCreate, and every key is cleared
     * after a successful upload.
     */
    SharedPreferences pref;
    SharedPreferences.Editor editor;
    private static final String TAG = DaftarFoto2Activity.class.getSimpleName();

    String emaillogin;

    /**
     * Request codes that let onActivityResult tell a camera result from a gallery result.
     */
    final int CAMERA_REQUEST = 1233;
    final int GALLERY_REQUEST = 2333;
    Button btn_camera, btn_galeri ,btn_kirim;
    CameraPhoto cameraPhoto;
    GalleryPhoto galleryPhoto;
    /**
     * Path of the last photo that decoded successfully. It stays null until then, so sending
     * relies on validateFoto rejecting first.
     */
    String selectedPhoto;
    private TextInputLayout ii_foto;
    ImageView iv_Foto;
    TextView tv_UploadFoto;

    /**
     * Request code matched in onRequestPermissionsResult.
     */
    public static final int RequestPermissionCode = 3;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_daftar_foto2);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        // The up arrow only shows a reminder and does not navigate.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Toast.makeText(DaftarFoto2Activity.this, "Silahkan upload Foto Profil Dulu", Toast.LENGTH_SHORT).show();
            }
        });

        // Offline handling matches the registration form: a dialog that cannot be cancelled whose
        // retry finishes and restarts this activity with the same intent.
        if(ConnectivityHelper.isConnectedToNetwork(this)){
            Log.d("DaftarFoto2", "connected: ");
        } else {
            AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
            alertDialog.setTitle("Alert");
            alertDialog
                    .setMessage("Periksa kembali koneksi internet Anda dan Coba Lagi ?");
            alertDialog.setPositiveButton("Coba Lagi",
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            finish();
                            startActivity(getIntent());
                        }
                    });
            alertDialog.setCancelable(false);
            alertDialog.show();
        }

        pref = getSharedPreferences(getString(R.string.session), Context.MODE_PRIVATE);
        editor = pref.edit();

        // Gives an empty string when no email was stored, and the upload sends it as is.
        emaillogin = pref.getString("emaillogin","");

        ii_foto = (TextInputLayout) findViewById(R.id.input_layout_foto);
        tv_UploadFoto = (TextView)findViewById(R.id.tvUploadFoto);
        iv_Foto = (ImageView) findViewById(R.id.ivFoto);
        btn_kirim = (Button) findViewById(R.id.btnKirim);

        // Without all three permissions the helpers stay null and the photo and send controls are
        // disabled until the user grants them in the request made here.
        if(checkPermission()){
            cameraPhoto = new CameraPhoto(getApplicationContext());
            galleryPhoto = new GalleryPhoto(getApplicationContext());
            // The saved camera path is restored only in this branch. When permissions were missing
            // at start, nothing is restored.
            if (savedInstanceState != null) cameraPhoto.setPhotoPath(savedInstanceState.getString("photoPath"));
        } else{
            Toast.makeText(DaftarFoto2Activity.this, "Butuh Aktifkan Permission", Toast.LENGTH_LONG).show();
            btn_kirim.setEnabled(false);
            iv_Foto.setEnabled(false);
            requestPermission();
        }

        iv_Foto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is shown before its buttons are looked up, because its content view
                // only exists once it is shown.
                final AlertDialog dialogC = new AlertDialog.Builder(DaftarFoto2Activity.this)
                        .setView(R.layout.layout_upload)
                        .create();
                dialogC.show();

                btn_camera = (Button) dialogC.findViewById(R.id.btnCamera);
                btn_camera.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        try {
                            // takePhotoIntent can throw IOException, in which case the dialog
                            // stays open and a toast reports it. The dialog is dismissed only
                            // after the camera has been launched.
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
                    public void onClick(View view) {
                        startActivityForResult(galleryPhoto.openGalleryIntent(), GALLERY_REQUEST);
                        dialogC.dismiss();
                    }
                });
            }
        });

        btn_kirim.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    if (!validateFoto()) {
                        return;
                    }
                    // The photo is decoded again from its path at a requested 512x512 size rather
                    // than taken from the preview, then Base64-encoded for the txtFoto field.
                    Bitmap bitmap = ImageLoader.init().from(selectedPhoto).requestSize(512, 512).getBitmap();
                    String encodedImage = ImageBase64.encode(bitmap);
                    Log.d(TAG, encodedImage);
                    HashMap<String, String> dataAdd = new HashMap<>();
                    dataAdd.put("txtFoto", encodedImage);
                    dataAdd.put("txtEmail", emaillogin + "");
                    dataAdd.put("mobile", "android");

                    new PostResponseAsyncTask(DaftarFoto2Activity.this, dataAdd, new AsyncResponse() {
                        @Override
                        public void processFinish(String s) {
                            Log.d(LOG, s);
                            // On success every session key is cleared with a synchronous commit
                            // before DaftarFoto3Activity opens. This activity stays on the stack,
                            // and the emaillogin field keeps its value.
                            if (s.contains("success")) {
                                editor = pref.edit();
                                editor.clear();
                                editor.commit();
                                Toast.makeText(DaftarFoto2Activity.this, "Berhasil, Upload Foto Profil", Toast.LENGTH_SHORT).show();
                                Intent b = new Intent(DaftarFoto2Activity.this, DaftarFoto3Activity.class);
                                startActivity(b);
                            } else {
                                Toast.makeText(DaftarFoto2Activity.this, "Gagal, Upload Foto Profil", Toast.LENGTH_SHORT).show();
                            }
                        }
                    }).execute("https://server.example/ic/hope-android/insert_user_foto2.php");
                } catch (FileNotFoundException e) {
                    // A decoding failure ends with a toast, and no request is sent.
                    Toast.makeText(getApplicationContext(), "Something Wrong while loading photos", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode,Intent data) {
        // Cancelled or failed results are ignored, which leaves any earlier choice and label in
        // place.
        if (resultCode == RESULT_OK) {
            if (requestCode == CAMERA_REQUEST) {
                // The camera returns no path in data, so the path comes from the helper that built
                // the camera intent, restored after recreation if needed.
                String photoPath = cameraPhoto.getPhotoPath();
                cameraPhoto.addToGallery();
                try {
                    Bitmap bitmap = ImageLoader.init().from(photoPath).requestSize(512, 512).getBitmap();
                    iv_Foto.setImageBitmap(bitmap);
                    tv_UploadFoto.setText("Upload-Foto-Profil"+ '\u2713');
                    // selectedPhoto and the label mark are set only after decoding succeeds, so a
                    // failed load keeps the previous choice.
                    selectedPhoto = photoPath;

                } catch (FileNotFoundException e) {
                    Toast.makeText(getApplicationContext(), "Something Wrong while loading photos", Toast.LENGTH_SHORT).show();
                }
            } else if (requestCode == GALLERY_REQUEST) {
                // For the gallery, the picked item's Uri comes from the result intent, and the
                // helper turns it into a file path for the loader.
                Uri uri = data.getData();
                galleryPhoto.setPhotoUri(uri);
                String photoPath = galleryPhoto.getPath();
                try {
                    Bitmap bitmap = ImageLoader.init().from(photoPath).requestSize(512, 512).getBitmap();
                    iv_Foto.setImageBitmap(bitmap);
                    tv_UploadFoto.setText("Upload-Foto-Profil"+ '\u2713');
                    selectedPhoto = photoPath;

                } catch (FileNotFoundException e) {
                    Toast.makeText(getApplicationContext(), "Something Wrong while choosing photos", Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The camera may still be open: the path it writes to is needed when its result returns.
        if (cameraPhoto != null) outState.putString("photoPath", cameraPhoto.getPhotoPath());
    }

    /**
     * Asks for all three permissions at once in this order, and onRequestPermissionsResult reads
     * the results by the same positions.
     */
    private void requestPermission() {

        ActivityCompat.requestPermissions(DaftarFoto2Activity.this, new String[]
                {
                        READ_EXTERNAL_STORAGE,
                        WRITE_EXTERNAL_STORAGE,
                        CAMERA
                }, RequestPermissionCode);

    }

    /**
     * True only when all three are granted. A single missing permission sends onCreate into the
     * disabled path.
     */
    private boolean checkPermission() {

        int FirstPermissionResult = ContextCompat.checkSelfPermission(getApplicationContext(),
                READ_EXTERNAL_STORAGE);

        int SecondPermissionResult = ContextCompat.checkSelfPermission(getApplicationContext(),
                WRITE_EXTERNAL_STORAGE);

        int ThirdPermissionResult = ContextCompat.checkSelfPermission(getApplicationContext(),
                CAMERA);

        return FirstPermissionResult == PackageManager.PERMISSION_GRANTED &&
                SecondPermissionResult == PackageManager.PERMISSION_GRANTED &&
                ThirdPermissionResult == PackageManager.PERMISSION_GRANTED;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {

        switch (requestCode) {

            case RequestPermissionCode:

                // An empty result array is skipped. Otherwise indices 0 to 2 are read in the order
                // requestPermission asked for them.
                if (grantResults.length > 0) {

                    boolean StoragePermission = grantResults[0] ==
                            PackageManager.PERMISSION_GRANTED;

                    boolean ExternalPermission = grantResults[1] ==
                            PackageManager.PERMISSION_GRANTED;

                    boolean CameraPermission = grantResults[2] ==
                            PackageManager.PERMISSION_GRANTED;

                    // A denial asks again while Android still shows the prompt; a final refusal
                    // ends it.
                    if (!(StoragePermission && ExternalPermission && CameraPermission)) {
                        if (ActivityCompat.shouldShowRequestPermissionRationale(this, permissions[0])
                                || ActivityCompat.shouldShowRequestPermissionRationale(this, permissions[1])
                                || ActivityCompat.shouldShowRequestPermissionRationale(this, permissions[2])) {
                            requestPermission();
                        }
                    } else {
                        // With all three granted, the helpers are created and the controls
                        // re-enabled. No saved photo path is restored here.
                        cameraPhoto = new CameraPhoto(getApplicationContext());
                        galleryPhoto = new GalleryPhoto(getApplicationContext());
                        btn_kirim.setEnabled(true);
                        iv_Foto.setEnabled(true);
                    }
                }

                break;
        }
    }

    /**
     * A photo counts as chosen only when the trimmed label equals the marked text set in
     * onActivityResult. Any other text, such as the initial label, sets an error and shows a
     * toast.
     */
    private boolean validateFoto() {
        // the check mark is appended to the label once a photo has been loaded
        if (!tv_UploadFoto.getText().toString().trim().equals("Upload-Foto-Profil"+ '\u2713')) {
            ii_foto.setError("Silahkan upload Foto Profil");
            Toast.makeText(DaftarFoto2Activity.this, "Silahkan upload Foto Profil", Toast.LENGTH_SHORT).show();
            return false;
        } else {
            ii_foto.setErrorEnabled(false);
        }
        return true;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed by returning true, so it never leaves this screen. Other keys get
        // default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            Toast.makeText(DaftarFoto2Activity.this, "Silahkan upload Foto Profil Dulu", Toast.LENGTH_SHORT).show();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
