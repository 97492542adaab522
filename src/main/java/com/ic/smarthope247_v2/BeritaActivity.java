/*
 * Lists published news items from a remote service and opens a detail screen for a tapped item.
 * onCreate posts txtlimit 10 and txtstatus sudah-publish, converts the JSON reply into Berita
 * objects, and binds the title, publish time and first slide image into each row through a
 * FunDapter. The Load More footer repeats the request with a growing limit. Each reply builds a
 * new list and adapter that replace the previous ones instead of appending to them.
 * beritaArrayList is shared between the binding and the click handler, which reads the item at the
 * clicked position.
 */
package com.ic.smarthope247_v2;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;

import com.weldato.fundapter.BindDictionary;
import com.weldato.fundapter.FunDapter;
import com.weldato.fundapter.extractors.StringExtractor;
import com.weldato.fundapter.interfaces.DynamicImageLoader;
import com.ic.ConnectivityHelper;
import com.ic.genasync12.AsyncResponse;
import com.ic.genasync12.PostResponseAsyncTask;
import com.ic.json.JsonConverter;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;

public class BeritaActivity extends AppCompatActivity {
    final String LOG = BeritaActivity.class.getSimpleName();

    private FunDapter<Berita> adapter;
    /**
     * Holds the latest converted reply and is reassigned on each response, so item clicks index
     * into the list currently shown.
     */
    private ArrayList<Berita> beritaArrayList;
    private ListView lvBerita;

    SharedPreferences pref;
    String passwordlogin, emaillogin;
    /**
     * Page step for Load More: each click raises more_to by 20, so successive clicks send 20, 40
     * and 60.
     */
    int limit_awal = 20;
    /**
     * Starts at 0; the initial load uses a fixed 10 instead of this counter.
     */
    int more_to = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_berita);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        /* Check connectivity */
        if (ConnectivityHelper.isConnectedToNetwork(this) == false) {
            // The dialog does not stop onCreate, so the list request below is still sent. COBA
            // LAGI restarts the activity with its original intent.
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle("INFORMASI");
            builder.setMessage("Periksa koneksi internet Anda dan coba lagi ?");
            builder.setPositiveButton("COBA LAGI", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    BeritaActivity.this.finish();
                    startActivity(BeritaActivity.this.getIntent());
                }
            });
            builder.setCancelable(false);
            builder.show();
        }

        // The image loader is configured before any row asks it to display slide_poto1.
        ImageLoader.getInstance().init(UILConfig.config(this));

        // Reads the stored login values from the session preferences file.
        pref = this.getSharedPreferences(getString(R.string.session), MODE_PRIVATE);
        passwordlogin = pref.getString("passwordlogin", "");
        emaillogin = pref.getString("emaillogin", "");
        Log.d(LOG, pref.getString("emaillogin", ""));

        lvBerita = (ListView) findViewById(R.id.listView);

        Button btnMore = new Button(this);
        btnMore.setText("Load More");
        btnMore.setBackgroundColor(Color.WHITE);
        // The footer is added before any adapter is set, which older ListView versions require. It
        // stays below the rows after each adapter swap.
        lvBerita.addFooterView(btnMore);

        btnMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                more_to += limit_awal;
                Log.d(LOG, "onClick: " + more_to);
                HashMap<String, String> params = new HashMap<>();
                // The limit is sent as text. The reply is shown in place of the current list, not
                // appended to it.
                params.put("txtlimit", "" + more_to);
                params.put("txtstatus", "sudah-publish");
                new PostResponseAsyncTask(BeritaActivity.this, params, new AsyncResponse() {
                    @Override
                    public void processFinish(String output) {

                        JsonConverter<Berita> converter = new JsonConverter<>();
                        // A new list object is assigned, so the click listener below, which reads
                        // this field, sees this reply's items.
                        beritaArrayList = converter.toArrayList(output, Berita.class);
                        BindDictionary<Berita> dictionary = new BindDictionary<>();

                        dictionary.addStringField(R.id.tvJudul, new StringExtractor<Berita>() {
                            @Override
                            public String getStringValue(Berita berita, int position) {
                                return berita.judul_berita;
                            }
                        });

                        dictionary.addStringField(R.id.tvWaktuPublish, new StringExtractor<Berita>() {
                            @Override
                            public String getStringValue(Berita berita, int position) {
                                return berita.waktu_publish;
                            }
                        });

                        dictionary.addDynamicImageField(R.id.ivFoto, new StringExtractor<Berita>() {
                            @Override
                            public String getStringValue(Berita berita, int position) {
                                return berita.slide_poto1;
                            }
                        }, new DynamicImageLoader() {
                            @Override
                            public void loadImage(String url, ImageView img) {
                                // displayImage loads the URL into the row's ImageView. Clearing
                                // the padding and adjusting bounds lets the picture keep its
                                // aspect ratio without extra margins.
                                ImageLoader.getInstance().displayImage(url, img);
                                img.setPadding(0, 0, 0, 0);
                                img.setAdjustViewBounds(true);
                            }
                        });

                        // A fresh adapter replaces the old one, so the list shows only this
                        // reply's items.
                        adapter = new FunDapter<>(BeritaActivity.this, beritaArrayList, R.layout.layout_list_berita2, dictionary);

                        lvBerita.setAdapter(adapter);
                        lvBerita.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                            @Override
                            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                Berita berita = beritaArrayList.get(position);
                                Intent intent = new Intent(BeritaActivity.this, BeritaDetailActivity.class);
                                // Every extra is concatenated with "", so a null field arrives as
                                // the text "null" and the int id arrives as its decimal string.
                                intent.putExtra("id_berita", "" + berita.id_berita);
                                intent.putExtra("judul_berita", "" + berita.judul_berita);
                                intent.putExtra("isi_berita_html", "" + berita.isi_berita_html);
                                intent.putExtra("waktu_publish", "" + berita.waktu_publish);
                                intent.putExtra("slide_poto1", "" + berita.slide_poto1);
                                intent.putExtra("slide_poto2", "" + berita.slide_poto2);
                                intent.putExtra("slide_poto3", "" + berita.slide_poto3);
                                intent.putExtra("slide_poto4", "" + berita.slide_poto4);
                                startActivity(intent);
                            }
                        });
                    }
                }).execute("https://server.example/ic/hope-android/admin_list_berita.php");
            }
        });


        HashMap<String, String> params = new HashMap<>();
        // The first page asks for 10 items; the first Load More click then asks for 20.
        params.put("txtlimit", "10");
        params.put("txtstatus", "sudah-publish");
        new PostResponseAsyncTask(this, params, new AsyncResponse() {
            @Override
            public void processFinish(String output) {

                JsonConverter<Berita> converter = new JsonConverter<>();
                beritaArrayList = converter.toArrayList(output, Berita.class);
                BindDictionary<Berita> dictionary = new BindDictionary<>();

                dictionary.addStringField(R.id.tvJudul, new StringExtractor<Berita>() {
                    @Override
                    public String getStringValue(Berita berita, int position) {
                        return berita.judul_berita;
                    }
                });

                dictionary.addStringField(R.id.tvWaktuPublish, new StringExtractor<Berita>() {
                    @Override
                    public String getStringValue(Berita berita, int position) {
                        return berita.waktu_publish;
                    }
                });

                dictionary.addDynamicImageField(R.id.ivFoto, new StringExtractor<Berita>() {
                    @Override
                    public String getStringValue(Berita berita, int position) {
                        return berita.slide_poto1;
                    }
                }, new DynamicImageLoader() {
                    @Override
                    public void loadImage(String url, ImageView img) {
                        ImageLoader.getInstance().displayImage(url, img);
                        img.setPadding(0, 0, 0, 0);
                        img.setAdjustViewBounds(true);
                    }
                });

                // This binding and click handling mirror the Load More response, so any change to
                // the rows or to the extras has to be made in both places.
                adapter = new FunDapter<>(BeritaActivity.this, beritaArrayList, R.layout.layout_list_berita2, dictionary);

                lvBerita.setAdapter(adapter);
                lvBerita.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        Berita berita = beritaArrayList.get(position);
                        Intent intent = new Intent(BeritaActivity.this, BeritaDetailActivity.class);
                        intent.putExtra("id_berita", "" + berita.id_berita);
                        intent.putExtra("judul_berita", "" + berita.judul_berita);
                        intent.putExtra("isi_berita_html", "" + berita.isi_berita_html);
                        intent.putExtra("waktu_publish", "" + berita.waktu_publish);
                        intent.putExtra("slide_poto1", "" + berita.slide_poto1);
                        intent.putExtra("slide_poto2", "" + berita.slide_poto2);
                        intent.putExtra("slide_poto3", "" + berita.slide_poto3);
                        intent.putExtra("slide_poto4", "" + berita.slide_poto4);
                        startActivity(intent);
                    }
                });
            }
        }).execute("https://server.example/ic/hope-android/admin_list_berita.php");

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // tindakan tombol back
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Back starts MainActivity, finishes this activity and consumes the key.
            startActivity(new Intent(this, MainActivity.class));
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
