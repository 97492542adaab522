/*
 * Lists the logged-in user's reports filtered by the status in the getItem extra. Both values go
 * into a GET query. The JSON array reply fills data_list, which a FunDapter binds to the list with
 * title, status and time. Tapping a row opens LaporanSayaDetailActivity with that report's fields.
 * A network error opens ProfilActivity with a slow-connection toast. Back also goes to
 * ProfilActivity and finishes this screen.
 */
package com.ic.smarthope247_v2;

import android.app.ProgressDialog;
import android.content.Context;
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
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.ic.ConnectivityHelper;
import com.weldato.fundapter.BindDictionary;
import com.weldato.fundapter.FunDapter;
import com.weldato.fundapter.extractors.StringExtractor;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * The logged-in user's own reports whose status matches the "getItem" extra. Pressing OK opens a
 * new copy of this screen for the status chosen in the spinner, as AdminLaporanVirusActivity does.
 */
public class LaporanSayaActivity extends AppCompatActivity {

    final String LOG = LaporanSayaActivity.class.getSimpleName();

    /**
     * Shared by the loader and the row-click handler. The adapter is built over this same list, so
     * ListView positions index it directly.
     */
    private ArrayList<DataLokasiDaruratAdmin> data_list;
    private FunDapter<DataLokasiDaruratAdmin> adapter;
    private ProgressDialog pd;
    private ListView lvLaporan;
    Spinner sp_kategori;
    ArrayAdapter<CharSequence> adapterKategori;
    /**
     * Set only by the spinner listener, and null until the spinner reports a selection.
     */
    String itemKategori;
    SharedPreferences pref;
    String emaillogin;
    /**
     * Status filter taken from the extras. It is null when the screen was opened without extras.
     */
    String getItem;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_laporan_saya);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // When offline, the dialog shows, but onCreate keeps going and the request below is still
        // sent.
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

        pref = this.getSharedPreferences(getString(R.string.session), Context.MODE_PRIVATE);
        // Defaults to "" when no one is logged in, and that empty value is then sent as the email
        // filter.
        emaillogin = pref.getString("emaillogin", "");
        Log.d(LOG, emaillogin);

        sp_kategori = (Spinner) findViewById(R.id.spinnerKategori);

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            getItem = (String) extras.get("getItem");
            Log.d(LOG, "getItem: " + getItem);
        }
        adapterKategori = ArrayAdapter.createFromResource(this, R.array.kategori_status2, R.layout.spinner_item);
        adapterKategori.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        sp_kategori.setAdapter(adapterKategori);
        // The spinner is preselected at the position whose entry equals getItem, so it reflects
        // the status this screen was opened for.
        if (getItem != null) {
            sp_kategori.setSelection(adapterKategori.getPosition(getItem));
        }

        sp_kategori.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                itemKategori = adapterView.getItemAtPosition(i).toString();
            }

            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });

        Button btnOk = (Button) findViewById(R.id.btnOk);
        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Each press starts another copy of this screen without finishing the current one,
                // so copies pile up on the back stack.
                Intent intent = new Intent(LaporanSayaActivity.this, LaporanSayaActivity.class);
                // "" + itemKategori turns a null selection into the string "null".
                intent.putExtra("getItem", "" + itemKategori);
                startActivity(intent);
            }
        });

        lvLaporan = (ListView) findViewById(R.id.listView);
        lvLaporan.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Valid because the adapter shows data_list in order and the list is never
                // reordered.
                DataLokasiDaruratAdmin laporan = data_list.get(position);
                Intent intent = new Intent(LaporanSayaActivity.this, LaporanSayaDetailActivity.class);
                intent.putExtra("id_km", laporan.getId_km());
                intent.putExtra("judul_komplain", laporan.getJudul_komplain());
                intent.putExtra("keterangan_komplain", laporan.getKeterangan_komplain());
                intent.putExtra("alamat_komplain", laporan.getAlamat_komplain());
                intent.putExtra("timeofrequest", laporan.getTimeofrequest());
                intent.putExtra("name", laporan.getName());
                intent.putExtra("telephone_number", laporan.getTelephone_number());
                intent.putExtra("status", laporan.getStatus());
                intent.putExtra("name_masalah", laporan.getName_masalah());
                intent.putExtra("foto", laporan.getFoto());
                // "" + a Double gives, for example, "1.5", or "null" when the value is missing.
                intent.putExtra("latitude", "" + laporan.getLatitude());
                intent.putExtra("longitude", "" + laporan.getLongitude());
                startActivity(intent);
            }
        });

        pd = new ProgressDialog(this);
        pd.setMessage("Loading . . . ");

        // Created empty before the load so the click handler never sees a null list.
        data_list = new ArrayList<>();
        load_data_from_server();
    }

    private void load_data_from_server() {
        pd.show();

        // Both query values are percent-encoded with Uri.encode, so characters such as @ and
        // spaces survive. A null getItem is sent as "null" because of the "" + step.
        StringRequest stringRequest = new StringRequest(Request.Method.GET,
                "https://server.example/ic/hope-android/listmasalahsaya.php?status=" + Uri.encode("" + getItem)
                        + "&email=" + Uri.encode(emaillogin), new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    // The reply must be a JSON array. A missing key or a non-numeric coordinate
                    // throws JSONException, which ends the loop: if the third object lacks
                    // latitude, only the first two reports are listed.
                    JSONArray jsonArray = new JSONArray(response);
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jsonObject = jsonArray.getJSONObject(i);
                        data_list.add(new DataLokasiDaruratAdmin(jsonObject.getString("id_km"),
                                jsonObject.getString("judul_komplain"), jsonObject.getString("keterangan_komplain"),
                                jsonObject.getString("alamat_komplain"), jsonObject.getString("timeofrequest"),
                                jsonObject.getString("name"), jsonObject.getString("telephone_number"),
                                jsonObject.getString("status"), jsonObject.getString("name_masalah"),
                                jsonObject.getString("foto"), jsonObject.getDouble("latitude"),
                                jsonObject.getDouble("longitude")));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Hidden whether or not parsing succeeded, so the adapter below is still set even
                // when the list is empty or partial.
                pd.hide();

                // Maps each row view id to the text taken from a report; only these three views
                // are filled.
                BindDictionary<DataLokasiDaruratAdmin> dict = new BindDictionary<DataLokasiDaruratAdmin>();
                dict.addStringField(R.id.tvJudul, new StringExtractor<DataLokasiDaruratAdmin>() {
                    @Override
                    public String getStringValue(DataLokasiDaruratAdmin item, int position) {
                        return item.getJudul_komplain();
                    }
                });
                dict.addStringField(R.id.tvStatus, new StringExtractor<DataLokasiDaruratAdmin>() {
                    @Override
                    public String getStringValue(DataLokasiDaruratAdmin item, int position) {
                        return "Status : " + item.getStatus();
                    }
                });
                dict.addStringField(R.id.tvWaktu, new StringExtractor<DataLokasiDaruratAdmin>() {
                    @Override
                    public String getStringValue(DataLokasiDaruratAdmin item, int position) {
                        return "Waktu : " + item.getTimeofrequest();
                    }
                });
                // A new adapter is made on every successful response, over the same data_list.
                adapter = new FunDapter<DataLokasiDaruratAdmin>(LaporanSayaActivity.this, data_list,
                        R.layout.layout_list_laporan_saya, dict);
                lvLaporan.setAdapter(adapter);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // On failure the user is sent to ProfilActivity, and this screen is not finished.
                pd.hide();
                startActivity(new Intent(LaporanSayaActivity.this, ProfilActivity.class));
                Toast.makeText(getApplicationContext(), "Koneksi Internet Anda sedang Lambat.!", Toast.LENGTH_LONG).show();
            }
        });

        // The request is handed to MySingleton's queue, and the listeners above handle the reply.
        MySingleton.getInstance(getApplicationContext()).addToRequestQueue(stringRequest);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returning true consumes Back after opening ProfilActivity and finishing this screen.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            startActivity(new Intent(LaporanSayaActivity.this, ProfilActivity.class));
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
