/*
 * Shows the details of one report handed over in the launching intent's extras, and lists the
 * responses to it that the server returns. onCreate reads the extras into fields and fills the
 * text views. It loads the photo with Picasso and posts the report id in the background; the reply
 * is turned into Tanggapan rows for the list. The fields filled here are read later by the photo
 * and location click listeners. Toolbar up, the back key and a missing-extras start all return to
 * LaporanSayaActivity with the same getItem extra.
 */
package com.ic.smarthope247_v2;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.MimeTypeMap;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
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

public class LaporanSayaDetailActivity extends AppCompatActivity {
    final String LOG = LaporanSayaDetailActivity.class.getSimpleName();
    TextView txtKategori, txtJudul, txtKeterangan, txtStatus, txtWaktu, txtAlamat, txtLihatLokasi;
    TextView txtTelepon;
    ImageView ivFoto;
    EditText etUpdate;
    Button btnUpdate;
    SharedPreferences pref;
    /**
     * Session values copied from the shared preferences in onCreate; they are set there and not
     * sent with the request below.
     */
    String userid, email, idkel, idaplikasi;
    String id_km;
    String judul_komplain;
    String keterangan_komplain;
    String alamat_komplain;
    String timeofrequest;
    String name;
    String telephone_number;
    String status;
    String name_masalah;
    /**
     * Image URL from the extras, used both by Picasso and by the full-screen viewer intent in the
     * photo click listener.
     */
    String foto;
    /**
     * Latitude and longitude stay strings and are inserted as text into the maps query, so their
     * format comes from the launching screen.
     */
    String latitude;
    String longitude;
    private ListView lvTanggapan;
    private FunDapter<Tanggapan> adapter;
    /**
     * Stays null until the server reply arrives, because the adapter and this list are only built
     * inside processFinish.
     */
    private ArrayList<Tanggapan> tanggapanArrayList;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_laporan_saya_detail);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // The offline dialog does not stop onCreate, so the view setup and the request below still
        // run while it is showing.
        if(ConnectivityHelper.isConnectedToNetwork(this)){
            Log.d(LOG, "connected: ");
        }else{
            AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
            alertDialog.setTitle("Alert");
            alertDialog.setMessage("Periksa kembali koneksi internet Anda dan Coba Lagi ?");
            // Retry finishes this instance and restarts it with the same intent, so onCreate runs
            // again with the original extras.
            alertDialog.setPositiveButton("Coba Lagi", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    finish();
                    startActivity(getIntent());
                }
            });
            // Not cancelable, so leaving the dialog takes the retry button or the back key.
            alertDialog.setCancelable(false);
            alertDialog.show();
        }

        getSupportActionBar().setDisplayShowHomeEnabled(true);
        // Up navigation starts a new LaporanSayaActivity with the "Belum_diproses" item rather
        // than popping the back stack, then closes this screen.
        toolbar.setNavigationOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(LaporanSayaDetailActivity.this, LaporanSayaActivity.class);
                intent.putExtra("getItem", "Belum_diproses");
                startActivity(intent);
                finish();
            }
        });

        // The preference file name comes from the session string resource, so it must match the
        // name used where these values are written.
        pref = getSharedPreferences(getString(R.string.session), MODE_PRIVATE);
        Log.d(LOG, pref.getString("userid", ""));
        Log.d(LOG, pref.getString("email", ""));
        Log.d(LOG, pref.getString("idkel", ""));
        Log.d(LOG, pref.getString("idaplikasi", ""));

        userid = pref.getString("userid", "");
        email = pref.getString("email", "");
        idkel = pref.getString("idkel", "");
        idaplikasi = pref.getString("idaplikasi", "");

        txtKategori = (TextView)findViewById(R.id.txtKategori);
        txtJudul = (TextView)findViewById(R.id.txtJudul);
        txtKeterangan = (TextView)findViewById(R.id.txtKeterangan);
        txtStatus = (TextView)findViewById(R.id.txtStatus);
        txtWaktu = (TextView)findViewById(R.id.txtWaktu);
        txtAlamat = (TextView)findViewById(R.id.txtAlamat);
        txtLihatLokasi = (TextView)findViewById(R.id.txtLihatLokasi);
        txtTelepon = (TextView)findViewById(R.id.txtTelepon);
        ivFoto = (ImageView)findViewById(R.id.ivFoto);
        etUpdate = (EditText)findViewById(R.id.etUpdate);
        btnUpdate = (Button)findViewById(R.id.btnUpdate);
        lvTanggapan = (ListView)findViewById(R.id.listView);

        // Every report field arrives as a separate extra; if there are no extras at all, the else
        // branch sends the user back to the list.
        Intent myIntent = getIntent();
        Bundle extras = myIntent.getExtras();
        if (extras != null) {
            // A missing key gives null, and the cast is to String, so each extra must be put as a
            // String by the launching screen or the cast fails.
            id_km = (String)extras.get("id_km");
            Log.d(LOG, "id_km: "+id_km);
            judul_komplain = (String)extras.get("judul_komplain");
            keterangan_komplain = (String)extras.get("keterangan_komplain");
            alamat_komplain = (String)extras.get("alamat_komplain");
            timeofrequest = (String)extras.get("timeofrequest");
            name = (String)extras.get("name");
            telephone_number = (String)extras.get("telephone_number");
            status = (String)extras.get("status");
            name_masalah = (String)extras.get("name_masalah");
            foto = (String)extras.get("foto");
            latitude = (String)extras.get("latitude");
            longitude = (String)extras.get("longitude");

            // The category label is fixed text and does not use name_masalah from the extras.
            txtKategori.setText("Kategori : C-19");
            txtJudul.setText("Judul : "+judul_komplain);
            txtKeterangan.setText("Keterangan : "+keterangan_komplain);
            txtStatus.setText("Status : "+status);
            txtWaktu.setText("Waktu : "+timeofrequest);
            txtAlamat.setText("Alamat : "+alamat_komplain);
            // Picasso loads the image off the main thread and sets it into ivFoto when it is
            // ready.
            Picasso.with(getApplicationContext()).load(foto).into(ivFoto);

            HashMap<String, String> postData = new HashMap<String, String>();
            // The report id is posted under txtIdMasalah; the empty-string prefix turns a null id
            // into the text "null" instead of throwing.
            postData.put("txtIdMasalah", ""+id_km);

            PostResponseAsyncTask task = new PostResponseAsyncTask(LaporanSayaDetailActivity.this, postData, new AsyncResponse() {

                @Override
                public void processFinish(String s) {
                    // JsonConverter maps the JSON reply into Tanggapan objects, whose name,
                    // keterangan and waktu_tanggapan fields the extractors below read.
                    tanggapanArrayList = new JsonConverter<Tanggapan>().toArrayList(s, Tanggapan.class);

                    // Each addStringField binds one TextView id in the row layout to a labelled
                    // value, so these ids must exist in layout_lihat_update_laporan_kuning.
                    BindDictionary<Tanggapan> dict = new BindDictionary<Tanggapan>();
                    dict.addStringField(R.id.tvNameList, new StringExtractor<Tanggapan>() {
                        @Override
                        public String getStringValue(Tanggapan item, int position) {
                            return "Nama Petugas : "+item.name;
                        }
                    });
                    dict.addStringField(R.id.tvKeteranganList, new StringExtractor<Tanggapan>() {
                        @Override
                        public String getStringValue(Tanggapan item, int position) {
                            return "Keterangan : "+item.keterangan;
                        }
                    });
                    dict.addStringField(R.id.tvWaktuList, new StringExtractor<Tanggapan>() {
                        @Override
                        public String getStringValue(Tanggapan item, int position) {
                            return "Waktu : "+item.waktu_tanggapan;
                        }
                    });
                    // A new adapter is built on each reply, so the list shows exactly the latest
                    // server result.
                    adapter = new FunDapter<Tanggapan>(LaporanSayaDetailActivity.this, tanggapanArrayList, R.layout.layout_lihat_update_laporan_kuning, dict);
                    lvTanggapan.setAdapter(adapter);
                }
            });
            // The request runs in the background, and processFinish is called back with the body
            // as a string.
            task.execute("https://server.example/ic/hope-android/listlihatupdatekuning.php");
        }else{
            // Without extras there is nothing to show, so a toast is shown and the user goes back
            // to the report list.
            Toast.makeText(this, "Gagal, Lihat Detail", Toast.LENGTH_SHORT).show();
            Intent intentterima = new Intent(this, LaporanSayaActivity.class);
            intentterima.putExtra("getItem", "Belum_diproses");
            startActivity(intentterima);
            finish();
        }

        ivFoto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The MIME type is worked out from the URL's extension, so a link ending in .jpg
                // gives jpg and then image/jpeg, which lets an image viewer handle the intent.
                String extension = MimeTypeMap.getFileExtensionFromUrl(foto);
                String mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
                Intent myIntent = new Intent(Intent.ACTION_VIEW);
                myIntent.setDataAndType(Uri.parse(foto), mimeType);
                startActivity(myIntent);
            }
        });

        txtLihatLokasi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Locale.ENGLISH fixes the format locale, and the title is URI-encoded, so with
                // latitude -6.2, longitude 106.8 and title "Banjir" the query part becomes
                // daddr=-6.2,106.8 (Banjir).
                String uri = String.format(Locale.ENGLISH, "https://maps.google.com/maps?daddr=%s,%s (%s)", latitude, longitude, Uri.encode(judul_komplain));
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                // The explicit package and class open the Google Maps activity directly instead of
                // letting the system pick an app.
                intent.setClassName("com.google.android.apps.maps", "com.google.android.maps.MapsActivity");
                startActivity(intent);
            }
        });

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed here by returning true, after the same hand-off to the report list as
        // up navigation.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            Intent myIntent = new Intent(this, LaporanSayaActivity.class);
            myIntent.putExtra("getItem", "Belum_diproses");
            startActivity(myIntent);
            finish();
            return true;
        } else return super.onKeyDown(keyCode, event);
    }
}
