/*
 * Shows one report passed in through intent extras, with its photo, location and phone links, and
 * the responses already recorded for it. On start it posts the report id and binds the returned
 * JSON list to a ListView through FunDapter. An admin picks a new status in the spinner, writes a
 * note and presses update. That fires two chained POSTs: the status change, then, only if that
 * reply contains "success", a record of the note under the logged-in user id. The toolbar's up
 * button, Back and every finished update all go back to the list screen filtered to
 * "Belum_diproses".
 */
package com.ic.smarthope247_v2;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.MimeTypeMap;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.weldato.fundapter.BindDictionary;
import com.weldato.fundapter.FunDapter;
import com.weldato.fundapter.extractors.StringExtractor;
import com.ic.ConnectivityHelper;
import com.ic.genasync12.AsyncResponse;
import com.ic.genasync12.PostResponseAsyncTask;
import com.ic.json.JsonConverter;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

public class AdminLaporanVirusDetailActivity extends AppCompatActivity {

    /**
     * Log tag is the simple class name.
     */
    final String LOG = AdminLaporanVirusDetailActivity.class.getSimpleName();
    /**
     * Coordinates arrive as strings in the extras and are only used to build the map link.
     */
    String latitude, longitude;
    SharedPreferences pref;
    String userid, email, idkel, idaplikasi;

    /**
     * Report fields are copied from the extras in onCreate; itemKategori follows the spinner and
     * is sent as the new status.
     */
    String id_km, judul_komplain, keterangan_komplain, alamat_komplain, timeofrequest, name, telephone_number, status, foto, name_masalah, itemKategori;
    Spinner sp_kategori;
    ArrayAdapter<CharSequence> adapterKategori;
    TextView txtKategori, txtJudul, txtKeterangan, txtAlamat, txtLihatLokasi, txtWaktu, txtTelepon, txtStatus;
    EditText etUpdate;
    Button btnUpdate;
    /**
     * Request code that tags the CALL_PHONE permission request.
     */
    private static final int REQUEST_CALL = 1;
    ImageView ivFoto;

    /**
     * Filled from the response list each time it loads; the FunDapter adapter renders it into
     * lvTanggapan.
     */
    private ArrayList<Tanggapan> tanggapanArrayList;
    private FunDapter<Tanggapan> adapter;
    private ListView lvTanggapan;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_admin_laporan_virus_detail);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Same offline handling as the list screen: a non-cancelable dialog whose only button
        // relaunches this activity with its original intent.
        if (ConnectivityHelper.isConnectedToNetwork(this)) {
            Log.d(LOG, "connected: ");
        } else {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle("Alert");
            builder.setMessage("Periksa kembali koneksi internet Anda dan Coba Lagi ?");

            builder.setPositiveButton("Coba Lagi", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    finish();
                    startActivity(getIntent());
                }
            });
            builder.setCancelable(false);
            builder.show();
        }

        getSupportActionBar().setDisplayShowHomeEnabled(true);
        // The toolbar's up arrow goes to the list filtered to "Belum_diproses" rather than to the
        // previous screen, and finishes this one.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(AdminLaporanVirusDetailActivity.this, AdminLaporanVirusActivity.class);
                intent.putExtra("getItem", "Belum_diproses");
                startActivity(intent);
                finish();
            }
        });

        // Only userid is used further down, as txtUsersT in the second update request; absent keys
        // read as "".
        pref = this.getSharedPreferences(getString(R.string.session), Context.MODE_PRIVATE);
        Log.d(LOG, pref.getString("userid", ""));
        Log.d(LOG, pref.getString("email", ""));
        Log.d(LOG, pref.getString("idkel", ""));
        Log.d(LOG, pref.getString("idaplikasi", ""));

        userid = pref.getString("userid", "");
        email = pref.getString("email", "");
        idkel = pref.getString("idkel", "");
        idaplikasi = pref.getString("idaplikasi", "");

        txtKategori = (TextView) findViewById(R.id.txtKategori);
        txtJudul = (TextView) findViewById(R.id.txtJudul);
        txtKeterangan = (TextView) findViewById(R.id.txtKeterangan);
        txtStatus = (TextView) findViewById(R.id.txtStatus);
        txtWaktu = (TextView) findViewById(R.id.txtWaktu);
        txtAlamat = (TextView) findViewById(R.id.txtAlamat);
        txtLihatLokasi = (TextView) findViewById(R.id.txtLihatLokasi);
        txtTelepon = (TextView) findViewById(R.id.txtTelepon);
        sp_kategori = (Spinner) findViewById(R.id.spinnerKategori);
        ivFoto = (ImageView) findViewById(R.id.ivFoto);
        etUpdate = (EditText) findViewById(R.id.etUpdate);
        btnUpdate = (Button) findViewById(R.id.btnUpdate);
        lvTanggapan = (ListView) findViewById(R.id.listView);

        Intent intent = getIntent();
        Bundle extras = intent.getExtras();
        // Without extras there is no report to show, so the else branch below toasts and returns
        // to the list.
        if (extras != null) {

            id_km = (String) extras.get("id_km");
            Log.d(LOG, "id_km: " + id_km);
            judul_komplain = (String) extras.get("judul_komplain");
            keterangan_komplain = (String) extras.get("keterangan_komplain");
            alamat_komplain = (String) extras.get("alamat_komplain");
            timeofrequest = (String) extras.get("timeofrequest");
            name = (String) extras.get("name");
            telephone_number = (String) extras.get("telephone_number");
            status = (String) extras.get("status");
            name_masalah = (String) extras.get("name_masalah");
            foto = (String) extras.get("foto");
            latitude = (String) extras.get("latitude");
            longitude = (String) extras.get("longitude");

            // The category label is the fixed text "C-19" and does not depend on any extra.
            txtKategori.setText("Kategori : C-19");
            txtJudul.setText("Judul : " + judul_komplain);
            txtKeterangan.setText("Keterangan : " + keterangan_komplain);
            txtStatus.setText("Status : " + status);
            txtWaktu.setText("Waktu : " + timeofrequest);
            txtAlamat.setText("Alamat : " + alamat_komplain);
            // Picasso loads the photo URL into ivFoto asynchronously.
            Picasso.with(getApplicationContext()).load(foto).into(ivFoto);

            // A report already marked "Selesai_diproses" has its note field and update button
            // hidden, so no further update can be sent from here; any other status shows them.
            if (status.equals("Selesai_diproses")) {
                etUpdate.setVisibility(View.GONE);
                btnUpdate.setVisibility(View.GONE);
            } else {
                etUpdate.setVisibility(View.VISIBLE);
                btnUpdate.setVisibility(View.VISIBLE);
            }

            ivFoto.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The MIME type is guessed from the URL's file extension, e.g. "photo.jpg"
                    // gives "jpg" and then "image/jpeg", so a viewer app can be chosen. An unknown
                    // extension gives a null type.
                    String extension = MimeTypeMap.getFileExtensionFromUrl(foto);
                    String mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setDataAndType(Uri.parse(foto), mimeType);
                    startActivity(intent);
                }
            });

            // The spinner preselects the report's current status when it is one of the array's
            // entries; ArrayAdapter.getPosition returns -1 for any other text.
            String strs = "" + status;
            adapterKategori = ArrayAdapter.createFromResource(this, R.array.kategori_status2, R.layout.spinner_item);
            adapterKategori.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            sp_kategori.setAdapter(adapterKategori);
            if (strs != null) {
                int spinnerPosition = adapterKategori.getPosition(strs);
                sp_kategori.setSelection(spinnerPosition);
            }

            // itemKategori is what btnUpdate sends as txtItem, so it always reflects the spinner's
            // current selection.
            sp_kategori.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                    itemKategori = adapterView.getItemAtPosition(i).toString();
                }

                public void onNothingSelected(AdapterView<?> adapterView) {
                }
            });

            // The responses list is fetched by posting the report id as txtIdMasalah; the reply is
            // expected to be a JSON array that JsonConverter maps onto Tanggapan objects.
            HashMap<String, String> dataToPost = new HashMap<String, String>();
            dataToPost.put("txtIdMasalah", "" + id_km);
            new PostResponseAsyncTask(AdminLaporanVirusDetailActivity.this, dataToPost, new AsyncResponse() {
                @Override
                public void processFinish(String s) {

                    tanggapanArrayList = new JsonConverter<Tanggapan>().toArrayList(s, Tanggapan.class);
                    // The dictionary maps each row's three TextViews to labelled Tanggapan fields:
                    // officer name, note and time.
                    BindDictionary<Tanggapan> dictionary = new BindDictionary<Tanggapan>();
                    dictionary.addStringField(R.id.tvNameList, new StringExtractor<Tanggapan>() {
                        @Override
                        public String getStringValue(Tanggapan tanggapan, int i) {
                            return "Nama Petugas : " + tanggapan.name;
                        }
                    });

                    dictionary.addStringField(R.id.tvKeteranganList, new StringExtractor<Tanggapan>() {
                        @Override
                        public String getStringValue(Tanggapan tanggapan, int i) {
                            return "Keterangan : " + tanggapan.keterangan;
                        }
                    });

                    dictionary.addStringField(R.id.tvWaktuList, new StringExtractor<Tanggapan>() {
                        @Override
                        public String getStringValue(Tanggapan tanggapan, int i) {
                            return "Waktu : " + tanggapan.waktu_tanggapan;
                        }
                    });

                    // The adapter is rebuilt on every response, with each row laid out by
                    // layout_lihat_update_laporan_kuning.
                    adapter = new FunDapter<Tanggapan>(AdminLaporanVirusDetailActivity.this, tanggapanArrayList, R.layout.layout_lihat_update_laporan_kuning, dictionary);
                    lvTanggapan.setAdapter(adapter);
                }
            }).execute("https://backend.example/ic/hope-android/listlihatupdatekuning.php");

        } else {
            Toast.makeText(this, "Gagal, Lihat Detail", Toast.LENGTH_SHORT).show();
            Intent backIntent = new Intent(this, AdminLaporanVirusActivity.class);
            backIntent.putExtra("getItem", "Belum_diproses");
            startActivity(backIntent);
            finish();
        }


        txtLihatLokasi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Builds a destination like "-6.2,106.8 (Judul)". The title in parentheses, encoded
                // for the query, is used as the label. Locale.ENGLISH keeps the formatting free of
                // the device's locale.
                String geomLatLngSrt = String.format(Locale.ENGLISH, "%s,%s (%s)", latitude, longitude, Uri.encode(judul_komplain));
                String uriStrS = "https://maps.google.com/maps?daddr=" + geomLatLngSrt;

                Intent mapI = new Intent(Intent.ACTION_VIEW, Uri.parse(uriStrS));
                // The intent names the Maps activity by package and class, so the link opens in
                // that app rather than in a chooser.
                mapI.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                mapI.setClassName("com.google.android.apps.maps", "com.google.android.maps.MapsActivity");
                startActivity(mapI);
            }
        });

        txtTelepon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A blank or whitespace-only number only shows "Tidak ada Nomor". Without
                // CALL_PHONE, this tap only asks for permission; a call is placed only on a tap
                // made after the permission is granted.
                String number = telephone_number;
                if (number.trim().length() > 0) {
                    if (ContextCompat.checkSelfPermission(AdminLaporanVirusDetailActivity.this,
                            Manifest.permission.CALL_PHONE)
                            != PackageManager.PERMISSION_GRANTED) {
                        ActivityCompat.requestPermissions(AdminLaporanVirusDetailActivity.this,
                                new String[]{Manifest.permission.CALL_PHONE}, REQUEST_CALL);
                    } else {
                        // ACTION_CALL dials at once, without the dialer's confirmation, which is
                        // why CALL_PHONE is checked first.
                        String dial = "tel:" + number;
                        startActivity(new Intent(Intent.ACTION_CALL, Uri.parse(dial)));
                    }
                } else {
                    Toast.makeText(AdminLaporanVirusDetailActivity.this, "Tidak ada Nomor", Toast.LENGTH_SHORT).show();
                }
            }
        });

        btnUpdate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // First request: the report id and the chosen status go to the status-update
                // endpoint, with "mobile" set to "android".
                HashMap<String, String> dataToPost2 = new HashMap<String, String>();
                dataToPost2.put("txtIdKm", "" + id_km);
                dataToPost2.put("txtItem", "" + itemKategori);
                dataToPost2.put("mobile", "android");
                new PostResponseAsyncTask(AdminLaporanVirusDetailActivity.this, dataToPost2, new AsyncResponse() {
                    @Override
                    public void processFinish(String s) {
                        Log.d(LOG, s);

                        // Success is judged by the reply containing the substring "success";
                        // otherwise only a "Gagal" toast shows, and the admin stays here to retry.
                        if (s.contains("success")) {
                            // Second request, sent only after the status change succeeds: it
                            // records the typed note for this report under the session's userid.
                            HashMap<String, String> dataToPost3 = new HashMap<String, String>();
                            dataToPost3.put("txtIdKomplainMasalahT", "" + id_km);
                            dataToPost3.put("txtUsersT", "" + userid);
                            dataToPost3.put("txtIsi", "" + etUpdate.getText().toString());
                            dataToPost3.put("mobile", "android");
                            new PostResponseAsyncTask(AdminLaporanVirusDetailActivity.this, dataToPost3, new AsyncResponse() {
                                @Override
                                public void processFinish(String s) {
                                    Log.d(LOG, s);
                                    // Whether or not the note is saved, the admin is taken back to
                                    // the "Belum_diproses" list and this screen finishes; only the
                                    // toast text differs.
                                    if (s.contains("success")) {
                                        Toast.makeText(getApplicationContext(), "Berhasil", Toast.LENGTH_LONG).show();
                                        Intent intent = new Intent(AdminLaporanVirusDetailActivity.this, AdminLaporanVirusActivity.class);
                                        intent.putExtra("getItem", "Belum_diproses");
                                        startActivity(intent);
                                        finish();
                                    } else {
                                        Toast.makeText(getApplicationContext(), "Gagal, Coba Sesaat lagi !", Toast.LENGTH_LONG).show();
                                        Intent intent = new Intent(AdminLaporanVirusDetailActivity.this, AdminLaporanVirusActivity.class);
                                        intent.putExtra("getItem", "Belum_diproses");
                                        startActivity(intent);
                                        finish();
                                    }
                                }
                            }).execute("https://backend.example/ic/hope-android/insert_ambil_virus.php");
                        } else {
                            Toast.makeText(getApplicationContext(), "Gagal", Toast.LENGTH_LONG).show();
                        }
                    }
                }).execute("https://backend.example/ic/hope-android/update_masalah_virus.php");
            }
        });

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back always opens the "Belum_diproses" list instead of the previous screen, finishes this
        // one, and the key is consumed.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            Intent intent = new Intent(AdminLaporanVirusDetailActivity.this, AdminLaporanVirusActivity.class);
            intent.putExtra("getItem", "Belum_diproses");
            startActivity(intent);
            finish();
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }
}
