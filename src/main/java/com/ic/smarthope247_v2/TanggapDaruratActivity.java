/*
 * Collects a report made of a title, description, address, coordinates and one photo, then posts
 * it with the photo Base64-encoded. onCreate builds the form, requests location permission and
 * fills the coordinate fields from the last known location. The camera and gallery helpers are
 * created only after the storage and camera permissions are granted. onActivityResult records the
 * chosen file path and marks the photo label with a check mark. The send button checks each field
 * in turn, encodes the photo at 512x512, and sends everything through PostResponseAsyncTask. On a
 * success response it opens MainActivity.
 */
package com.ic.smarthope247_v2;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.support.design.widget.TextInputLayout;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.tasks.OnSuccessListener;
import com.ic.ConnectivityHelper;
import com.ic.genasync12.AsyncResponse;
import com.ic.genasync12.PostResponseAsyncTask;
import com.ic.photoutil.CameraPhoto;
import com.ic.photoutil.GalleryPhoto;
import com.ic.photoutil.ImageBase64;
import com.ic.photoutil.ImageLoader;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

public class TanggapDaruratActivity extends AppCompatActivity {

    /**
     * LOG is used for session values and server replies, TAG for the encoded image.
     */
    final String LOG = "KirimMasalah";
    private static final String TAG = TanggapDaruratActivity.class.getSimpleName();
    SharedPreferences pref;
    private TextInputLayout ii_judul, ii_keterangan, ii_alamat, ii_latitude,
            ii_longitude, ii_foto;
    EditText et_Judul, et_Keterangan, et_Alamat, et_Latitude, et_Longitude;
    /**
     * latitude and longitude come from the location callback, and emaillogin and idkel from the
     * session.
     */
    String latitude, longitude, emaillogin, idkel;
    TextView tv_UploadFoto;

    /**
     * These are set only by the location callback. If no fix arrives they stay null, and the `+
     * ""` in the post turns them into the text "null".
     */
    String bearing, altitude, accuracy;
    /**
     * Formatted once in onCreate, so the time sent is when the screen was built, not when the
     * report is sent.
     */
    String today;

    private FusedLocationProviderClient client;

    ImageView iv_Foto;
    Button btn_kirim;
    Button btn_camera, btn_galeri;
    String getId;

    /**
     * Any two distinct codes work: onActivityResult tells the camera result from the gallery
     * result only by these values.
     */
    final int CAMERA_REQUEST = 1232;
    final int GALLERY_REQUEST = 2313;

    /**
     * This must differ from RequestPermissionCode (4) because onRequestPermissionsResult switches
     * on the two codes.
     */
    private static final int REQUEST_LOCATION = 1;

    CameraPhoto cameraPhoto;
    GalleryPhoto galleryPhoto;
    /**
     * File path of the current photo, set in onActivityResult and read again when the report is
     * sent.
     */
    String selectedPhoto;
    private ProgressDialog progressDialog;
    public static final int RequestPermissionCode = 4;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tanggap_darurat);

        //set toolbar
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Same retry pattern as the profile screen: the button finishes the activity and restarts
        // it with its own intent.
        if (!ConnectivityHelper.isConnectedToNetwork(this)) {
            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
            alertDialogBuilder.setTitle("INFORMASI");
            alertDialogBuilder
                    .setMessage("Periksa koneksi internet Anda dan coba lagi ?")
                    .setPositiveButton("COBA LAGI", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            finish();
                            startActivity(getIntent());
                        }
                    });
            alertDialogBuilder.setCancelable(false);
            alertDialogBuilder.show();
        }

        pref = getSharedPreferences(getString(R.string.session), MODE_PRIVATE);
        Log.d(LOG, pref.getString("emaillogin", ""));
        Log.d(LOG, pref.getString("idkel", ""));
        emaillogin = pref.getString("emaillogin", "");
        idkel = pref.getString("idkel", "");

        et_Judul = (EditText) findViewById(R.id.etJudul);
        et_Keterangan = (EditText) findViewById(R.id.etKeterangan);
        et_Alamat = (EditText) findViewById(R.id.etAlamat);
        et_Latitude = (EditText) findViewById(R.id.etLatitude);
        et_Longitude = (EditText) findViewById(R.id.etLongitude);

        ii_judul = (TextInputLayout) findViewById(R.id.input_layout_judul);
        ii_keterangan = (TextInputLayout) findViewById(R.id.input_layout_keterangan);
        ii_alamat = (TextInputLayout) findViewById(R.id.input_layout_alamat);
        ii_latitude = (TextInputLayout) findViewById(R.id.input_layout_latitude);
        ii_longitude = (TextInputLayout) findViewById(R.id.input_layout_longitude);
        ii_foto = (TextInputLayout) findViewById(R.id.input_layout_foto);

        tv_UploadFoto = (TextView) findViewById(R.id.tvUploadFoto);

        // Uses the pattern yyyy/MM/dd HH:mm:ss in the device's default time zone and locale.
        today = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss").format(new Date());


        client = LocationServices.getFusedLocationProviderClient(this);
        int FineLocation = ActivityCompat.checkSelfPermission(this,
                Manifest.permission.ACCESS_FINE_LOCATION);
        int CoarseLocation = ActivityCompat.checkSelfPermission(this,
                Manifest.permission.ACCESS_COARSE_LOCATION);

        // Permission is asked for only when neither location permission is held. Either one on its
        // own skips the request.
        if (FineLocation != PackageManager.PERMISSION_GRANTED &&
                CoarseLocation != PackageManager.PERMISSION_GRANTED) {

            String[] permissionRequest = {Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION};
            ActivityCompat.requestPermissions(this, permissionRequest, REQUEST_LOCATION);
        } else {
            Log.e("DB", "PERMISSION GRANTED");
        }

        // Reads the cached last fix. It is null when the device has none, and that case opens the
        // settings dialog below.
        client.getLastLocation().addOnSuccessListener(this, new OnSuccessListener<Location>() {
            @Override
            public void onSuccess(Location location) {
                if (location != null) {
                    // Double.toString gives plain decimal text, so a latitude of -6.2 becomes
                    // "-6.2".
                    latitude = Double.toString(location.getLatitude());
                    longitude = Double.toString(location.getLongitude());
                    altitude = Double.toString(location.getAltitude());
                    accuracy = Double.toString(location.getAccuracy());
                    bearing = Double.toString(location.getBearing());

                    // Only the coordinates are shown. They go into editable fields, so the values
                    // sent are whatever the user leaves there.
                    et_Latitude.setText(latitude);
                    et_Longitude.setText(longitude);

                } else {
                    // Built with the framework AlertDialog, not the support one used elsewhere in
                    // this class.
                    android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(TanggapDaruratActivity.this);
                    builder.setTitle("GPS is settings");
                    builder.setMessage("GPS is not enabled. Do you want to go to settings menu?");
                    builder.setPositiveButton("Settings", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                            startActivity(intent);
                        }
                    });
                    builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();
                        }
                    });
                    builder.show();
                }
            }
        });

        iv_Foto = (ImageView) findViewById(R.id.ivFoto);
        // The camera and gallery helpers exist only once all three permissions are granted; until
        // then a tap on the photo asks for them, and onRequestPermissionsResult makes the helpers.
        if (checkPermission()) {
            cameraPhoto = new CameraPhoto(getApplicationContext());
            galleryPhoto = new GalleryPhoto(getApplicationContext());
            // Restores the path written by onSaveInstanceState, so a photo taken while the
            // activity was recreated can still be found.
            if (savedInstanceState != null) cameraPhoto.setPhotoPath(savedInstanceState.getString("photoPath"));
        } else {
            Toast.makeText(TanggapDaruratActivity.this, "Butuh Aktifkan Permission", Toast.LENGTH_LONG).show();
        }
        iv_Foto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (cameraPhoto == null) {
                    requestPermission();
                    return;
                }
                // The buttons are looked up only after show(), because setView with a layout id
                // inflates the views when the dialog is shown.
                final AlertDialog dialogC = new AlertDialog.Builder(TanggapDaruratActivity.this)
                        .setView(R.layout.layout_upload)
                        .create();
                dialogC.show();

                btn_camera = (Button) dialogC.findViewById(R.id.btnCamera);
                btn_camera.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        try {
                            // The photo is added to the gallery in onActivityResult, once taken.
                            startActivityForResult(cameraPhoto.takePhotoIntent(), CAMERA_REQUEST);
                            // The dialog closes only once the camera intent has started. On an
                            // IOException it stays open so the user can choose the gallery
                            // instead.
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

        btn_kirim = (Button) findViewById(R.id.btnKirim);
        btn_kirim.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                try {
                    // The checks run in form order and stop at the first failure, so only that
                    // field gets its error and focus on this tap.
                    if (!validateJudul()) {
                        return;
                    }
                    if (!validateKeterangan()) {
                        return;
                    }

                    if (!validateAlamat()) {
                        return;
                    }
                    if (!validateLatitude()) {
                        return;
                    }
                    if (!validateLongitude()) {
                        return;
                    }
                    if (!validateFoto()) {
                        return;
                    }

                    // The file is decoded again at a requested 512x512 instead of reusing the
                    // preview bitmap, so the post always uses the current selectedPhoto.
                    Bitmap bitmap = ImageLoader.init().from(selectedPhoto).requestSize(512, 512).getBitmap();

                    String encodedImage = ImageBase64.encode(bitmap);
                    Log.d(TAG, encodedImage);

                    // Text values are read from the fields at send time, so any edits to the
                    // coordinates are what gets posted.
                    HashMap<String, String> postData = new HashMap<String, String>();
                    postData.put("txtJudul", et_Judul.getText().toString());
                    postData.put("txtKeterangan", et_Keterangan.getText().toString());
                    postData.put("txtAlamat", et_Alamat.getText().toString());
                    postData.put("txtLatitude", et_Latitude.getText().toString());
                    postData.put("txtLongitude", et_Longitude.getText().toString());
                    postData.put("txtAltitude", altitude + "");
                    postData.put("txtAccuracy", accuracy + "");
                    postData.put("txtBearing", bearing + "");
                    postData.put("txtTimeofrequest", today);
                    postData.put("txtPublisher", emaillogin + "");
                    postData.put("txtJenisMasalah", "Public");
                    postData.put("txtFoto", encodedImage);
                    postData.put("txtFkmenumasalah", "78");
                    postData.put("txtIdKel", idkel + "");
                    postData.put("mobile", "android");

                    // Success is judged by whether the raw reply contains "success". On success
                    // MainActivity is started, but this screen is not finished.
                    PostResponseAsyncTask task = new PostResponseAsyncTask(TanggapDaruratActivity.this, postData, new AsyncResponse() {
                        @Override
                        public void processFinish(String s) {
                            Log.d(LOG, s);
                            if (s.contains("success")) {
                                Toast.makeText(TanggapDaruratActivity.this, "Berhasil Terkirim", Toast.LENGTH_SHORT).show();
                                Intent i = new Intent(TanggapDaruratActivity.this, MainActivity.class);
                                startActivity(i);
                            } else {
                                Toast.makeText(TanggapDaruratActivity.this, "Gagal Terkirim", Toast.LENGTH_SHORT).show();
                            }
                        }
                    });


                    // The request runs asynchronously, and its reply comes back through
                    // processFinish above.
                    task.execute("https://backend.example/ic/hope-android/insert_darurat2.php");
                } catch (FileNotFoundException e) {
                    Toast.makeText(getApplicationContext(), "Something Wrong while loading photos", Toast.LENGTH_SHORT).show();
                }


            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled or failed results are ignored, so any earlier photo and its label stay as they
        // were.
        if (resultCode == RESULT_OK) {
            if (requestCode == CAMERA_REQUEST) {
                // The camera path was fixed before the camera started, so it is read back here and
                // then added to the gallery.
                selectedPhoto = cameraPhoto.getPhotoPath();
                cameraPhoto.addToGallery();
                try {
                    Bitmap bitmap = ImageLoader.init().from(selectedPhoto).requestSize(512, 512).getBitmap();
                    iv_Foto.setImageBitmap(bitmap);
                    // This exact text is what validateFoto checks, so both places must build the
                    // same string.
                    tv_UploadFoto.setText("Upload-Foto" + '\u2713');
                } catch (FileNotFoundException e) {
                    Toast.makeText(getApplicationContext(), "Something Wrong while loading photos", Toast.LENGTH_SHORT).show();
                }
            } else if (requestCode == GALLERY_REQUEST) {
                // The gallery returns a content URI, and galleryPhoto turns it into a file path
                // that ImageLoader can open.
                Uri uri = data.getData();
                galleryPhoto.setPhotoUri(uri);
                selectedPhoto = galleryPhoto.getPath();
                try {
                    Bitmap bitmap = ImageLoader.init().from(selectedPhoto).requestSize(512, 512).getBitmap();
                    iv_Foto.setImageBitmap(bitmap);
                    tv_UploadFoto.setText("Upload-Foto" + '\u2713');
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

    /*Fungsi request permission akses camera and gallery*/
    private void requestPermission() {
        // The order of these three permissions is what onRequestPermissionsResult relies on when
        // it reads indexes 0, 1 and 2.
        ActivityCompat.requestPermissions(TanggapDaruratActivity.this,
                new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA}, RequestPermissionCode);
    }

    /**
     * True only when all three permissions are granted. The result decides whether onCreate
     * creates the photo helpers.
     */
    private boolean checkPermission() {
        int result = ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.READ_EXTERNAL_STORAGE);
        int result1 = ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE);
        int result2 = ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.CAMERA);
        return result == PackageManager.PERMISSION_GRANTED && result1 == PackageManager.PERMISSION_GRANTED && result2 == PackageManager.PERMISSION_GRANTED;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permission, int[] grantResults) {
        // Each request code has its own branch. Any other code falls through with no effect.
        switch (requestCode) {
            case REQUEST_LOCATION:
                // Coarse is asked for first; with it granted the screen is built again, so the
                // location is read now that it is allowed.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    recreate();
                }
                break;
            case RequestPermissionCode:
                // Android can return empty arrays when the request is interrupted. In that case
                // nothing is done and the helpers stay null.
                if (grantResults.length > 0) {
                    boolean ReadExternalStorage = grantResults[0] == PackageManager.PERMISSION_GRANTED;
                    boolean WriteExternalStorage = grantResults[1] == PackageManager.PERMISSION_GRANTED;
                    boolean Camera = grantResults[2] == PackageManager.PERMISSION_GRANTED;
                    if (!ReadExternalStorage || !WriteExternalStorage || !Camera) {
                        // Asks again while Android still shows the prompt; a final refusal ends it.
                        if (ActivityCompat.shouldShowRequestPermissionRationale(this, permission[0])
                                || ActivityCompat.shouldShowRequestPermissionRationale(this, permission[1])
                                || ActivityCompat.shouldShowRequestPermissionRationale(this, permission[2])) {
                            requestPermission();
                        }
                    } else {
                        // Once the helpers are created here, the next tap on the photo opens the
                        // camera or gallery dialog instead of asking again.
                        cameraPhoto = new CameraPhoto(getApplicationContext());
                        galleryPhoto = new GalleryPhoto(getApplicationContext());
                    }
                }
                break;
        }
    }

    /*Fungsi validasi putih judul*/
    private boolean validateJudul() {
        // Trimming means a field holding only spaces counts as empty.
        if (et_Judul.getText().toString().trim().isEmpty()) {
            ii_judul.setError("Judul Kosong");
            requestFocus(et_Judul);
            return false;
        } else {
            // Disabling the error clears the message and also removes the space the layout
            // reserved for it.
            ii_judul.setErrorEnabled(false);
        }
        return true;
    }

    /*Fungsi validasi putih keterangan*/
    private boolean validateKeterangan() {
        if (et_Keterangan.getText().toString().trim().isEmpty()) {
            ii_keterangan.setError("Keterangan Kosong");
            requestFocus(et_Keterangan);
            return false;
        } else {
            ii_keterangan.setErrorEnabled(false);
        }
        return true;
    }

    /*Fungsi validasi putih alamat*/
    private boolean validateAlamat() {
        if (et_Alamat.getText().toString().trim().isEmpty()) {
            ii_alamat.setError("Alamat Kosong");
            requestFocus(et_Alamat);
            return false;
        } else {
            ii_alamat.setErrorEnabled(false);
        }
        return true;
    }

    /*Fungsi validasi putih latitude*/
    private boolean validateLatitude() {
        if (et_Latitude.getText().toString().trim().isEmpty()) {
            ii_latitude.setError("Latitude Kosong");
            requestFocus(et_Latitude);
            return false;
        } else {
            ii_latitude.setErrorEnabled(false);
        }
        return true;
    }

    /*Fungsi validasi putih longitude*/
    private boolean validateLongitude() {
        if (et_Longitude.getText().toString().trim().isEmpty()) {
            ii_longitude.setError("Longitude Kosong");
            requestFocus(et_Longitude);
            return false;
        } else {
            ii_longitude.setErrorEnabled(false);
        }
        return true;
    }

    /*Fungsi validasi foto*/
    private boolean validateFoto() {
        // This passes only after onActivityResult has set the label to the checked text, so a
        // failed photo load keeps failing here.
        if (!tv_UploadFoto.getText().toString().trim().equals("Upload-Foto" + '\u2713')) {
            ii_foto.setError("Silahkan upload Foto");
            Toast.makeText(this, "Silahkan upload Foto", Toast.LENGTH_SHORT).show();
            // Focus goes to the layout wrapping the photo label, since there is no text field for
            // the photo.
            requestFocus(ii_foto);
            return false;
        } else {
            ii_foto.setErrorEnabled(false);
        }
        return true;
    }

    private void requestFocus(View view) {
        // The keyboard is forced visible only when the view actually took focus.
        if (view.requestFocus()) {
            getWindow().setSoftInputMode(
                    WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        }
    }
}
