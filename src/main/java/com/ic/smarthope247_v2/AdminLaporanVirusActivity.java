/*
 * Shows admins a list of reports, filtered by the status named in the "getItem" extra. onCreate
 * reads the extra, preselects that status in a spinner, starts a GET request and attaches a
 * RecyclerView adapter to data_list. The request's success callback later fills the same list and
 * notifies the adapter. Pressing OK opens a fresh copy of this screen for the chosen status, so
 * each filter is its own activity instance. Back, a failed request and the offline dialog each
 * lead elsewhere, as noted at those points.
 */
package com.ic.smarthope247_v2;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.ic.ConnectivityHelper;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AdminLaporanVirusActivity extends AppCompatActivity {

    /**
     * Log tag is the simple class name, "AdminLaporanVirusActivity".
     */
    final String LOG = AdminLaporanVirusActivity.class.getSimpleName();

    /**
     * Shared between the response callback, which appends parsed rows, and the adapter built on it
     * in onCreate.
     */
    private List<DataLokasiDaruratAdmin> data_list;
    private ProgressDialog pd;
    private RecyclerView recyclerView;
    private CustomAdapterLokasiDaruratAdmin adapter;
    private LinearLayoutManager linearLayoutManager;
    Spinner sp_kategori;
    ArrayAdapter<CharSequence> adapterKategori;
    String itemKategori;
    SharedPreferences pref;
    String emaillogin, idkel;
    String getItem;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_admin_laporan_virus);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // When offline, the non-cancelable dialog offers only a retry, which finishes and
        // relaunches this activity with the same intent and extras. The rest of onCreate still
        // runs behind the dialog, so the request is sent anyway.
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

        // Session values are read from the shared-preferences file named by R.string.session; an
        // absent key yields the empty string.
        pref = this.getSharedPreferences(getString(R.string.session), Context.MODE_PRIVATE);
        Log.d(LOG, pref.getString("emaillogin", ""));
        Log.d(LOG, pref.getString("idkel", ""));

        emaillogin = pref.getString("emaillogin", "");
        idkel = pref.getString("idkel", "");

        sp_kategori = (Spinner) findViewById(R.id.spinnerKategori);

        // getItem is the status filter; it stays null when the intent carries no extras.
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            getItem = (String) extras.get("getItem");
            Log.d(LOG, "getItem: " + getItem);
        }
        // The spinner lists the entries of R.array.kategori_status2; when getItem matches one of
        // them, that entry is preselected, so the spinner shows the filter in use.
        adapterKategori = ArrayAdapter.createFromResource(this, R.array.kategori_status2, R.layout.spinner_item);
        adapterKategori.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        sp_kategori.setAdapter(adapterKategori);
        if (getItem != null) {
            int spinnerPosition = adapterKategori.getPosition(getItem);
            sp_kategori.setSelection(spinnerPosition);
        }

        // Holds the spinner's current text; the OK button passes it on as the next filter.
        sp_kategori.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                itemKategori = adapterView.getItemAtPosition(i).toString();
            }

            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });

        Button btnOk = (Button) findViewById(R.id.btnOk);

        // Starts a new instance of this activity with the chosen status as "getItem" and leaves
        // this instance on the back stack.
        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(AdminLaporanVirusActivity.this, AdminLaporanVirusActivity.class);
                intent.putExtra("getItem", "" + itemKategori);
                startActivity(intent);

            }
        });

        // The dialog must exist before load_data_from_server(), which shows it straight away.
        pd = new ProgressDialog(this);
        pd.setMessage("Loading . . . ");

        recyclerView = (RecyclerView) findViewById(R.id.recycler_view);

        // The list is created before the request so the callback always has somewhere to append.
        data_list = new ArrayList<>();
        // Volley delivers responses on the main thread, which is busy until onCreate returns, so
        // the adapter set a few lines below exists before the callback touches it.
        load_data_from_server();

        linearLayoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(linearLayoutManager);
        adapter = new CustomAdapterLokasiDaruratAdmin(this, data_list);
        recyclerView.setAdapter(adapter);

    }

    private void load_data_from_server() {
        pd.show();

        // The status is appended to the query unencoded; a null getItem becomes the text "null".
        StringRequest stringRequest = new StringRequest(Request.Method.GET,
                "https://backend.example/ic/hope-android/listmasalahvirus.php?status=" + getItem, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {

                try {
                    // The response must be a JSON array of objects; anything else throws
                    // JSONException and lands in the catch below.
                    JSONArray jsonArray = new JSONArray(response);


                    // Each object needs every one of the twelve keys read here; a missing key or a
                    // non-numeric latitude or longitude throws. Rows added before the failing one
                    // stay in the list.
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jsonObject = jsonArray.getJSONObject(i);
                        Double latitude = jsonObject.getDouble("latitude");
                        Double longitude = jsonObject.getDouble("longitude");
                        String id_km = jsonObject.getString("id_km");
                        String judul_komplain = jsonObject.getString("judul_komplain");
                        String keterangan_komplain = jsonObject.getString("keterangan_komplain");
                        String alamat_komplain = jsonObject.getString("alamat_komplain");
                        String timeofrequest = jsonObject.getString("timeofrequest");
                        String name = jsonObject.getString("name");
                        String telephone_number = jsonObject.getString("telephone_number");
                        String status = jsonObject.getString("status");
                        String name_masalah = jsonObject.getString("name_masalah");
                        String foto = jsonObject.getString("foto");
                        DataLokasiDaruratAdmin data = new DataLokasiDaruratAdmin(id_km, judul_komplain,
                                keterangan_komplain, alamat_komplain, timeofrequest,
                                name, telephone_number, status, name_masalah,
                                foto, latitude, longitude);
                        // Each row is added and the adapter notified in turn, so the list grows in
                        // the view as parsing proceeds.
                        data_list.add(data);
                        adapter.notifyDataSetChanged();
                    }
                    pd.hide();

                } catch (JSONException e) {
                    e.printStackTrace();
                    pd.hide();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // On any Volley error the dialog is hidden, AdminActivity is opened with a toast
                // about a slow connection, and this activity is not finished.
                pd.hide();
                if (error != null) {
                    Intent intent = new Intent(AdminLaporanVirusActivity.this, AdminActivity.class);
                    startActivity(intent);
                    Toast.makeText(getApplicationContext(), "Koneksi Internet Anda sedang Lambat.!", Toast.LENGTH_LONG).show();
                }

            }
        });

        // The request goes through the app-wide queue held by MySingleton, keyed on the
        // application context.
        MySingleton.getInstance(getApplicationContext()).addToRequestQueue(stringRequest);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back always opens AdminActivity, whatever the back stack holds, and finishes this screen;
        // the key is consumed so the default back handling does not run.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            startActivity(new Intent(AdminLaporanVirusActivity.this, AdminActivity.class));
            finish();
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }
}
