/*
 * Shows the admin a map centred on the device's last known location, with markers for the records
 * a server returns within a chosen radius, and lets a tap on a marker's info window look up a
 * phone number and dial it. onCreate reads the location and, if the launching intent carries
 * extras, requests the map. onMapReady then loads the markers and draws the radius circle. A
 * Handler loop reloads the markers every 18 seconds once gMap is set, and each response replaces
 * the previous markers. The lat, lon, getRadius, getLink and iduser fields carry state between
 * these asynchronous callbacks.
 */
package com.ic.smarthope247_v2;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.tasks.OnSuccessListener;
import com.ic.ConnectivityHelper;
import com.ic.smarthope247_v2.app.AppController;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class AdminRadarActivity extends AppCompatActivity implements OnMapReadyCallback {

    /**
     * Request codes matched in onRequestPermissionsResult to tell the location prompt from the
     * call prompt.
     */
    private static final int REQUEST_LOCATION = 1;
    private static final int REQUEST_CALL = 2;
    /**
     * Set in onMapReady; the refresh runnable calls getMarkers only while this is non-null.
     */
    GoogleMap gMap;
    /**
     * A single options object is reused for every marker; its position, title and snippet are
     * overwritten before each addMarker call.
     */
    MarkerOptions markerOptions = new MarkerOptions();
    /** The markers of the last response, removed before the next response adds its own. */
    List<Marker> markers = new ArrayList<>();
    LatLng latLng;

    private FusedLocationProviderClient client;

    /**
     * Last known coordinates as text from Double.toString, used in the marker query string and,
     * parsed back, as the camera and circle centre.
     */
    String lat;
    String lon;

    /**
     * Read from the KirimRadius and KirimLink extras; they stay null when the intent has no
     * extras, and in that case the map is never requested.
     */
    String getRadius;
    String description;
    /**
     * Snippet of the tapped marker, sent as the id parameter of the lookup in getData.
     */
    String iduser;

    /**
     * Phone number parsed by showJSONIdentitasUser; the empty string means none was found.
     */
    String number;

    String title;
    String getLink;


    LatLng center;
    CameraPosition cameraPosition;
    MapFragment mapFragment;

    private ProgressDialog loading;

    /**
     * Tag under which marker requests are added to the AppController queue.
     */
    String tag_json_obj = "json_obj_req";

    public static final String NAME = "name";
    public static final String TELEPON = "telepon";
    public static final String LATITUDE = "latitude";
    public static final String LONGITUDE = "longitude";

    /**
     * The refresh runnable is posted on this handler. The back paths, a failed marker request and
     * onDestroy clear it with removeCallbacksAndMessages(null) so the 18-second loop stops polling
     * once the screen is left.
     */
    final Handler handler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_admin_radar);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        // Back button
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The up button starts AdminActivity, cancels the refresh loop and finishes this
                // activity.
                Intent intent = new Intent(AdminRadarActivity.this, AdminActivity.class);
                startActivity(intent);
                handler.removeCallbacksAndMessages(null);
                finish();
            }

        });


        /* Check connectivity */
        if (ConnectivityHelper.isConnectedToNetwork(this) == false) {
            // The dialog does not stop onCreate: the location lookup and the refresh loop below
            // still start. COBA LAGI finishes this instance and restarts it with the same intent,
            // so the extras carry over.
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle("INFORMASI");
            builder.setMessage("Periksa koneksi internet Anda dan coba lagi ?");
            builder.setPositiveButton("COBA LAGI", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    AdminRadarActivity.this.finish();
                    startActivity(AdminRadarActivity.this.getIntent());
                }
            });
            builder.setCancelable(false);
            builder.show();
        }

        // client GPS
        client = LocationServices.getFusedLocationProviderClient(this);

        /* Memunculkan PopUp Permission (izin mengakses GPS) */
        if (ContextCompat.checkSelfPermission(AdminRadarActivity.this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            // When permission is not granted yet, only the prompt is shown. Once it is granted the
            // result handler recreates the screen, so this branch loads the location.
            ActivityCompat.requestPermissions(AdminRadarActivity.this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, REQUEST_LOCATION);
        } else {

            // getLastLocation may deliver null when no last location is available; that case shows
            // the GPS settings dialog instead of loading the map.
            client.getLastLocation().addOnSuccessListener(AdminRadarActivity.this, new OnSuccessListener<Location>() {
                @Override
                public void onSuccess(Location location) {
                    // Merubah koordinat
                    if (location != null) {
                        lat = Double.toString(location.getLatitude());
                        lon = Double.toString(location.getLongitude());

                        // The map is requested only inside this branch, after lat and lon are set,
                        // so onMapReady can parse them.
                        Bundle extras = getIntent().getExtras();
                /* jika tidak ada transfer data dari activity sebelumnya, maka konten kosong */
                        if (extras != null) {
                            getRadius = (String) extras.get("KirimRadius");
                            getLink = (String) extras.get("KirimLink");

                            // rute radar (menampilkan mapFragment/peta)
                            mapFragment = (MapFragment) getFragmentManager()
                                    .findFragmentById(R.id.map);
                            // onMapReady is called later on the main thread with the ready map.
                            mapFragment.getMapAsync(AdminRadarActivity.this);

                        } else {

                            Toast.makeText(getApplicationContext(), "Gagal menampilkan radas", Toast.LENGTH_SHORT).show();
                            Intent a = new Intent(AdminRadarActivity.this, AdminActivity.class);
                            a.putExtra("KirimRadius", getRadius);
                            startActivity(a);
                        }

                    } else {
                        final android.app.AlertDialog.Builder aBuilder = new android.app.AlertDialog.Builder(AdminRadarActivity.this);
                        aBuilder.setTitle("GPS is settings");
                        aBuilder.setMessage("GPS is not enabled. Do you want to go to settings menu?");
                        aBuilder.setPositiveButton("Settings", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface aDialog, int i) {
                                // Opens the system location settings. Coming back does not reload
                                // the location, because it is read only in onCreate.
                                Intent aIntent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                                AdminRadarActivity.this.startActivity(aIntent);

                            }
                        });
                        aBuilder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface aDialog, int i) {
                                aDialog.cancel();
                            }
                        });
                        aBuilder.show();
                    }
                }
            });
        }

        // Penanda akan refresh di map setiap 18 detik
        Runnable runnable = new Runnable() {
            // The first run comes 18 seconds after onCreate, and each run reschedules itself
            // unconditionally, so polling continues until the handler is cleared. Runs before the
            // map is ready only reschedule.
            public void run() {
                Log.e("Refresh: ", "18detik");

                // gMap is set only once the location, the extras and the map are there.
                if (gMap != null) {
                    getMarkers();
                }

                handler.postDelayed(this, 18000);
            }
        };
        handler.postDelayed(runnable, 18000);
    }

    @Override
    protected void onDestroy() {
        // Drops pending runs so the runnable, which refers to this activity, does not fire after
        // it is destroyed.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        // gMap is assigned before the permission check, so the refresh loop starts polling even if
        // the check below returns early.
        gMap = googleMap;

        // lat and lon were set before getMapAsync, so they hold Double.toString output such as
        // "-6.2".
        center = new LatLng(Double.parseDouble(lat), Double.parseDouble(lon));
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return;
        }

        // The first marker load happens here instead of waiting 18 seconds for the refresh loop.
        getMarkers();
        // A radius of exactly "1000" only moves the camera to zoom 12. Any other value also draws
        // a circle.
        if (getRadius.equals("1000")) {
            cameraPosition = new CameraPosition.Builder().target(center).zoom(12).build();
            gMap.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
            gMap.getUiSettings().setZoomControlsEnabled(true);

        } else {
            // The extra is multiplied by 1000 for CircleOptions.radius, which takes metres: "5"
            // gives 5000 m. The extra must be an integer string, or parseInt throws
            // NumberFormatException.
            int radiusmtr = Integer.parseInt(getRadius) * 1000;

            // Stroke and fill share the same half-transparent orange, alpha 128 of 255.
            gMap.addCircle(new CircleOptions().center(new LatLng(Double.parseDouble(lat), Double.parseDouble(lon))).radius(radiusmtr).strokeColor(Color.argb(128, 255, 113, 18)).fillColor(Color.argb(128, 255, 113, 18)));
            cameraPosition = new CameraPosition.Builder().target(center).zoom(12).build();
            gMap.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
            gMap.getUiSettings().setZoomControlsEnabled(true);

        }


    }

    /**
     * Adds one marker from the shared markerOptions and records it in markers so the next response
     * can remove it. The info-window listener is set on the whole map each time, so the latest
     * assignment is the one in effect. It takes the tapped marker's snippet, which getMarkers
     * fills from the telepon field, as the lookup id; a blank snippet only shows a toast.
     */
    private void addMarker(LatLng latLng, String title, String description) {
        markerOptions.position(latLng);
        markerOptions.title(title);
        markerOptions.snippet(description);
        markers.add(gMap.addMarker(markerOptions));
        /* LISTENER klik penanda */
        gMap.setOnInfoWindowClickListener(new GoogleMap.OnInfoWindowClickListener() {
            @Override
            public void onInfoWindowClick(Marker marker) {

                iduser = marker.getSnippet();
                if (iduser.trim().length() > 0) {
                    getData();
                } else {
                    Toast.makeText(AdminRadarActivity.this, "Tidak ada Nomor", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /* GET penanda */
    private void getMarkers() {
        // Query values are appended directly to getLink, for example getLink +
        // "latitude=-6.2&longitude=106.8&distance=5", and sent as a POST that carries them only in
        // the URL.
        String url = getLink + "latitude=" + lat + "&longitude=" + lon + "&distance=" + getRadius;
        StringRequest markersRequest = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.e("Response: ", response);

                        try {
                            JSONObject obj = new JSONObject(response);
                            // The "map" value is read as text and parsed again as an array, so it
                            // may arrive either as a JSON array or as a string containing one.
                            String cekstatus = obj.getString("map");
                            JSONArray array = new JSONArray(cekstatus);
                            // Old markers are removed only after the reply parses, so a malformed
                            // reply leaves the previous markers on the map.
                            for (Marker marker : markers) {
                                marker.remove();
                            }
                            markers.clear();
                            // Perulangan penanda
                            for (int i = 0; i < array.length(); i++) {
                                JSONObject jsonPenanda = array.getJSONObject(i);

                                title = jsonPenanda.getString("name");
                                description = jsonPenanda.getString("telepon");
                                latLng = new LatLng(Double.parseDouble(jsonPenanda.getString("latitude")), Double.parseDouble(jsonPenanda.getString("longitude")));
                                /* perhitungan penanda */
                                addMarker(latLng, title, description);
                            }


                        } catch (JSONException e) {
                            // A missing key part way through the loop ends it here, and the
                            // markers already added stay.
                            e.printStackTrace();
                        }

                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.e("Error: ", String.valueOf(error.getMessage()));

                        // Any network error, including one from a background refresh, sends the
                        // user to AdminActivity and stops the refresh.
                        handler.removeCallbacksAndMessages(null);
                        // This activity is not finished here; AdminActivity is started on top of
                        // it.
                        Intent a = new Intent(AdminRadarActivity.this, AdminActivity.class);
                        startActivity(a);
                        Toast.makeText(getApplicationContext(), "Koneksi Internet Anda sedang Lambat.!", Toast.LENGTH_LONG).show();
                    }
                }

        );

        // Adding request to request queue
        AppController.getInstance().addToRequestQueue(markersRequest, tag_json_obj);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        // A granted call permission does not place the call; the user has to tap the info window
        // again.
        if (requestCode == REQUEST_CALL) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

            } else {
                Toast.makeText(this, "Permission DENIED", Toast.LENGTH_SHORT).show();
            }
        }
        if (requestCode == REQUEST_LOCATION) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                recreate();
            } else {
                Toast.makeText(this, "Permission DENIED", Toast.LENGTH_SHORT).show();

            }
        }

    }

    /* GET untuk nomor warga */
    private void getData() {
        // The progress dialog cannot be cancelled; both listeners close it.
        loading = ProgressDialog.show(AdminRadarActivity.this, "Mohon tunggu", "......", false, false);

        // iduser is appended as the id query parameter. This GET goes through MySingleton's queue,
        // not the AppController queue used for markers.
        String url = "https://server.example/ic/smartvillage-android/smartdesa/identitas_user_id.php?id=" + iduser;

        StringRequest kirim = new StringRequest(url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                loading.dismiss();
                showJSONIdentitasUser(response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // On failure the progress dialog is closed and the user is sent to AdminActivity.
                loading.dismiss();
                Intent a = new Intent(AdminRadarActivity.this, AdminActivity.class);
                startActivity(a);
                Toast.makeText(getApplicationContext(), "Koneksi Internet Anda sedang Lambat.!", Toast.LENGTH_LONG).show();
            }
        });

        // Request queue aplikasi (MySingleton)
        RequestQueue requestQueue = MySingleton.getInstance(getApplicationContext()).getRequestQueue();

        // menambahkan permintan pada request queue
        requestQueue.add(kirim);
    }

    /* mengambil nomor telepon dari API search user, kemudian ditelepon */
    private void showJSONIdentitasUser(String response) {
        // Reset first, so a parse failure ends in the no-number toast. That includes an empty
        // result array, where getJSONObject(0) throws.
        number = "";
        try {
            JSONObject jsonObject = new JSONObject(response);
            JSONArray result = jsonObject.getJSONArray("result");
            // Only the first entry of the result array is used.
            JSONObject jo = result.getJSONObject(0);
            number = jo.getString("telephone_number");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (number.trim().length() > 0) {
            /* Memunculkan PopUp Permission (izin mengakses Panggil Telepon) */
            if (ContextCompat.checkSelfPermission(AdminRadarActivity.this, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(AdminRadarActivity.this, new String[]{Manifest.permission.CALL_PHONE}, REQUEST_CALL);
            } else {
                String dial = "tel:" + number;
                // ACTION_CALL starts the call without showing the dialer first, which is why
                // CALL_PHONE is checked before it.
                startActivity(new Intent(Intent.ACTION_CALL, Uri.parse(dial)));
            }
        } else {
            Toast.makeText(this, "Tidak ada Nomor", Toast.LENGTH_SHORT).show();
        }
    }

    // TEKAN TOMBOL BACK HP / KERAS
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Tindakan tombol kembali
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            Intent intent = new Intent(AdminRadarActivity.this, AdminActivity.class);
            startActivity(intent);
            // Stops the periodic marker refresh and finishes this activity; the back key is consumed.
            handler.removeCallbacksAndMessages(null);
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

}
