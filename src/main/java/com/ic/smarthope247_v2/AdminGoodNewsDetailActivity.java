/*
 * Shows one news item for the admin and changes its status on the server. onCreate checks the
 * network, reads the item, fills the views and preselects its current status in the spinner. The
 * update button keeps the chosen status in itemKategori so that the reply callback can open that
 * status's list. Back instead opens the list of the status the item arrived with.
 */
package com.ic.smarthope247_v2;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.ic.ConnectivityHelper;
import com.ic.genasync12.AsyncResponse;
import com.ic.genasync12.PostResponseAsyncTask;
import com.squareup.picasso.Picasso;

import java.util.HashMap;

/**
 * One news item for the admin, from the "berita" extra of AdminGoodNewsActivity. The status
 * spinner and the update button change its status, then the list of the new status opens.
 */
public class AdminGoodNewsDetailActivity extends AppCompatActivity {
    final String LOG = AdminGoodNewsDetailActivity.class.getSimpleName();

    /**
     * Set once in onCreate and read by the click and key handlers; it is null only when the extra
     * is missing.
     */
    Berita berita;
    TextView tvJudul, tvWaktuPublish, tvStatus, tvIsi;
    ImageView ivFoto;
    Spinner sp_kategori;
    ArrayAdapter<CharSequence> adapterKategori;
    /**
     * Set at click time and read later in the reply callback to choose which list to open.
     */
    String itemKategori;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_admin_good_news_detail);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // The rest of onCreate still runs behind the dialog. It cannot be cancelled, and its
        // button finishes this activity and starts it again with the same intent and extras.
        if (!ConnectivityHelper.isConnectedToNetwork(this)) {
            AlertDialog.Builder builder = new AlertDialog.Builder(AdminGoodNewsDetailActivity.this);
            builder.setTitle("INFORMASI");
            builder.setMessage("Periksa koneksi internet Anda dan coba lagi ?");
            builder.setPositiveButton("COBA LAGI", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    AdminGoodNewsDetailActivity.this.finish();
                    startActivity(getIntent());
                }
            });
            builder.setCancelable(false);
            builder.show();
        }

        // Without the item the screen cannot be filled, so it falls back to the belum-publish list
        // and returns before any view is touched.
        berita = (Berita) getIntent().getSerializableExtra("berita");
        if (berita == null) {
            Toast.makeText(this, "Gagal, Lihat Detail", Toast.LENGTH_SHORT).show();
            Intent intent = new Intent(this, AdminGoodNewsActivity.class);
            intent.putExtra("getItem", "belum-publish");
            startActivity(intent);
            finish();
            return;
        }
        Log.d(LOG, "id_berita: " + berita.id_berita);

        tvJudul = (TextView) findViewById(R.id.tvJudul);
        tvWaktuPublish = (TextView) findViewById(R.id.tvWaktuPublish);
        tvStatus = (TextView) findViewById(R.id.tvStatus);
        tvIsi = (TextView) findViewById(R.id.tvIsi);
        ivFoto = (ImageView) findViewById(R.id.ivFoto);

        tvJudul.setText(berita.judul_berita);
        tvWaktuPublish.setText(berita.waktu_publish);
        tvStatus.setText("Status : " + berita.status);
        // HTML content is used when present and non-empty; otherwise the plain text field is
        // shown.
        if (berita.isi_berita_html != null && !berita.isi_berita_html.equals("")) {
            tvIsi.setText(Html.fromHtml(berita.isi_berita_html));
        } else {
            tvIsi.setText(berita.isi_berita);
        }
        // Picasso loads the first slide photo asynchronously; with no URL, the image view keeps
        // its layout default.
        if (berita.slide_poto1 != null && !berita.slide_poto1.equals("")) {
            Picasso.with(getApplicationContext()).load(berita.slide_poto1).into(ivFoto);
        }

        sp_kategori = (Spinner) findViewById(R.id.spinnerKategori);
        adapterKategori = ArrayAdapter.createFromResource(this, R.array.kategori_status, R.layout.spinner_item);
        adapterKategori.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        sp_kategori.setAdapter(adapterKategori);
        // getPosition finds the status only if it matches an entry of the kategori_status array.
        // When it does, an update sent without touching the spinner posts the item's current
        // status.
        if (berita.status != null) {
            sp_kategori.setSelection(adapterKategori.getPosition(berita.status));
        }

        Button btnUpdate = (Button) findViewById(R.id.btnUpdate);
        btnUpdate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                itemKategori = sp_kategori.getSelectedItem().toString();
                HashMap<String, String> postData = new HashMap<String, String>();
                // Concatenating onto an empty string puts a String into the map whatever the field
                // types are.
                postData.put("txtIdBerita", "" + berita.id_berita);
                postData.put("txtStatus", "" + itemKategori);

                PostResponseAsyncTask task = new PostResponseAsyncTask(AdminGoodNewsDetailActivity.this, postData, new AsyncResponse() {
                    @Override
                    public void processFinish(String s) {
                        Log.d(LOG, s);
                        // A failed request arrives here as an empty string and shows the failure
                        // toast; any reply containing success counts as done. This activity is not
                        // finished, so it stays beneath the opened list.
                        if (s.contains("success")) {
                            Toast.makeText(AdminGoodNewsDetailActivity.this, "Berhasil, Update Status", Toast.LENGTH_SHORT).show();
                            Intent intent = new Intent(AdminGoodNewsDetailActivity.this, AdminGoodNewsActivity.class);
                            intent.putExtra("getItem", "" + itemKategori);
                            startActivity(intent);
                        } else {
                            Toast.makeText(AdminGoodNewsDetailActivity.this, "Gagal, Update Status", Toast.LENGTH_SHORT).show();
                        }
                    }
                });
                task.execute("https://hope-server.example/ic/hope-android/admin_update_berita.php");
            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is replaced by opening the list for the item's status, or belum-publish when the
        // item or its status is unknown, and this screen is finished.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            Intent i = new Intent(AdminGoodNewsDetailActivity.this, AdminGoodNewsActivity.class);
            i.putExtra("getItem", berita != null && berita.status != null ? berita.status : "belum-publish");
            startActivity(i);
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
