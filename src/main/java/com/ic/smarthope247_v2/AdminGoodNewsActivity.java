/*
 * Admin list of news items filtered by a status. The status comes from the "getItem" extra, is
 * preselected in a spinner, and is posted with a row limit to the admin news list script. The JSON
 * reply becomes Berita objects that a FunDapter binds into list rows. Choosing another status and
 * pressing OK starts a fresh copy of this screen with that status instead of reloading in place. A
 * footer button raises the limit in steps of limit_awal and rebuilds the whole adapter from the
 * new reply. Tapping a row passes its Berita to the detail screen.
 */
package com.ic.smarthope247_v2;

import android.content.Context;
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
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;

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

public class AdminGoodNewsActivity extends AppCompatActivity {

    private ListView lvBerita;
    /**
     * Replaced wholesale by each server reply. Row clicks index into it, so it must stay the same
     * list the current adapter was built from.
     */
    private ArrayList<Berita> beritaArrayList;
    private FunDapter<Berita> adapter;

    //session
    SharedPreferences pref;

    //variabel global
    String passwordlogin, emaillogin;

    final String LOG = AdminGoodNewsActivity.class.getSimpleName();

    ArrayAdapter<CharSequence> adapterKategori;
    Spinner sp_kategori;
    /**
     * Last spinner choice; only the OK button reads it.
     */
    String itemKategori;
    /**
     * Status from the launching intent. It stays null when the activity starts without extras, and
     * is then posted as the text "null" because it is concatenated with "".
     */
    String getItem;

    /**
     * Step added to the limit on each load-more click.
     */
    int limit_awal=20;
    /**
     * Running limit sent by the footer button. It starts at 0, so successive clicks send 20, 40,
     * 60; the first load in onCreate uses a fixed 10 instead.
     */
    int more_to=0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_admin_good_news);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        //*****************cek internet****************
        if (!ConnectivityHelper.isConnectedToNetwork(this)) {

            // When offline, a non-cancelable dialog offers a retry that finishes this activity and
            // restarts it with the same intent. onCreate does not return here, so the rest of
            // setup and the first request still run behind the dialog.
            AlertDialog.Builder builder = new AlertDialog.Builder(AdminGoodNewsActivity.this);
            builder.setTitle("INFORMASI");
            builder.setMessage("Periksa koneksi internet Anda dan coba lagi ?");
            builder.setPositiveButton("COBA LAGI", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    AdminGoodNewsActivity.this.finish();
                    startActivity(getIntent());
                }

            });
            builder.setCancelable(false);
            builder.show();
        }

        // The image loader must be initialised before any row image is displayed through
        // ImageLoader.getInstance().
        ImageLoader.getInstance().init(UILConfig.config(this));

        // ambil data login dari session
        pref = getSharedPreferences(getString(R.string.session), Context.MODE_PRIVATE);
        // Session values come from private preferences and default to "" when absent.
        passwordlogin = pref.getString("passwordlogin", "");
        emaillogin = pref.getString("emaillogin", "");

        Log.d(LOG, pref.getString("emaillogin", ""));

        //spinner
        sp_kategori = (Spinner) findViewById(R.id.spinnerKategori);

        lvBerita = (ListView) findViewById(R.id.listView);

        Button btnTambah = (Button) findViewById(R.id.btnTambah);

        btnTambah.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(AdminGoodNewsActivity.this, AdminGoodNewsTambahActivity.class);
                startActivity(intent);
            }
        });

        //get intent dari activity sebelumnya
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            getItem = (String) extras.get("getItem");
            Log.d(LOG, "getItem: " + getItem);
        }

        //spinner
        adapterKategori = ArrayAdapter.createFromResource(this, R.array.kategori_status, R.layout.spinner_item);
        adapterKategori.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        sp_kategori.setAdapter(adapterKategori);

        if (getItem != null) {
            // getPosition compares the extra with the array entries by equality, so the
            // preselection only lands on the intended entry when the extra matches an entry's text
            // exactly.
            int spinnerPosition = adapterKategori.getPosition(getItem);
            sp_kategori.setSelection(spinnerPosition);
        }

        sp_kategori.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
                itemKategori = parent.getItemAtPosition(pos).toString();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        Button btnOk = (Button) findViewById(R.id.btnOk);

        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Starts a new copy of this screen carrying the chosen status. The current copy is
                // not finished, so it stays on the back stack.
                Intent intent = new Intent(AdminGoodNewsActivity.this, AdminGoodNewsActivity.class);
                intent.putExtra("getItem", ""+itemKategori);
                startActivity(intent);
            }
        });

        //menambah button load more
        Button btnLoadMore = new Button(this);
        btnLoadMore.setText("Load More");
        btnLoadMore.setBackgroundColor(Color.WHITE);
        // The footer is added before any adapter is set, which older platform versions require for
        // ListView footers.
        lvBerita.addFooterView(btnLoadMore);

        btnLoadMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Example: the first click gives 0 + 20 = 20 and the second 20 + 20 = 40, so each
                // request asks for the whole longer list, not just the next page.
                more_to = more_to+limit_awal;

                Log.d(LOG, "onClick: "+more_to);

                HashMap<String, String> postData = new HashMap<>();

                postData.put("txtlimit", ""+more_to);
                postData.put("txtstatus", ""+getItem);

                // The reply rebuilds the binding and a new adapter, so the list shows only this
                // reply's items and nothing is appended to the old rows.
                AsyncResponse asyncResponse = new AsyncResponse() {
                    @Override
                    public void processFinish(String output) {

                        JsonConverter<Berita> converter = new JsonConverter<Berita>();
                        beritaArrayList = converter.toArrayList(output, Berita.class);

                        BindDictionary<Berita> dictionary = new BindDictionary<>();
                        dictionary.addStringField(R.id.tvJudul, new StringExtractor<Berita>() {
                            @Override
                            public String getStringValue(Berita berita, int position) {
                                return berita.judul_berita;
                            }
                        });

                        dictionary.addStringField(R.id.tvKeterangan, new StringExtractor<Berita>() {
                            @Override
                            public String getStringValue(Berita berita, int position) {
                                return "Status : " + berita.status;
                            }
                        });

                        dictionary.addStringField(R.id.tvWaktuPublish, new StringExtractor<Berita>() {
                            @Override
                            public String getStringValue(Berita berita, int position) {
                                return berita.waktu_publish;
                            }
                        });

                        // The image URL comes from slide_poto1 and is loaded through the universal
                        // image loader. Padding is cleared and adjustViewBounds is set so the
                        // picture keeps its aspect ratio in the row.
                        dictionary.addDynamicImageField(R.id.ivFoto, new StringExtractor<Berita>() {
                            @Override
                            public String getStringValue(Berita berita, int position) {
                                return berita.slide_poto1;
                            }
                        }, new DynamicImageLoader() {
                            @Override
                            public void loadImage(String url, ImageView imageView) {
                                ImageLoader.getInstance().displayImage(url, imageView);
                                imageView.setPadding(0, 0, 0, 0);
                                imageView.setAdjustViewBounds(true);
                            }
                        });

                        adapter = new FunDapter<>(AdminGoodNewsActivity.this, beritaArrayList, R.layout.layout_list_berita, dictionary);
                        // Setting a new adapter resets the list to the top, so after load-more the
                        // user scrolls back down to reach the added rows.
                        lvBerita.setAdapter(adapter);
                        lvBerita.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                            @Override
                            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                // The footer sits after every row, so a row position maps directly
                                // to the same index in beritaArrayList.
                                Berita berita = beritaArrayList.get(position);
                                Intent intent = new Intent(AdminGoodNewsActivity.this, AdminGoodNewsDetailActivity.class);
                                intent.putExtra("berita", berita);
                                startActivity(intent);
                            }
                        });
                    }
                };

                PostResponseAsyncTask task = new PostResponseAsyncTask(AdminGoodNewsActivity.this, postData, asyncResponse);
                task.execute("https://hope-server.example/ic/hope-android/admin_list_berita.php");

            }
        });


        // Initial load, built the same way as the footer request but with a fixed limit of "10"
        // and sent once during onCreate.
        HashMap<String, String> postData = new HashMap<>();

        postData.put("txtlimit", "10");
        postData.put("txtstatus", ""+getItem);

        AsyncResponse asyncResponse = new AsyncResponse() {
            @Override
            public void processFinish(String output) {

                // The rows are bound the same way as in the load-more handler, so a change to the
                // row layout must be made in both places.
                JsonConverter<Berita> converter = new JsonConverter<Berita>();
                beritaArrayList = converter.toArrayList(output, Berita.class);

                BindDictionary<Berita> dictionary = new BindDictionary<>();
                dictionary.addStringField(R.id.tvJudul, new StringExtractor<Berita>() {
                    @Override
                    public String getStringValue(Berita berita, int position) {
                        return berita.judul_berita;
                    }
                });

                dictionary.addStringField(R.id.tvKeterangan, new StringExtractor<Berita>() {
                    @Override
                    public String getStringValue(Berita berita, int position) {
                        return "Status : " + berita.status;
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
                    public void loadImage(String url, ImageView imageView) {
                        ImageLoader.getInstance().displayImage(url, imageView);
                        imageView.setPadding(0, 0, 0, 0);
                        imageView.setAdjustViewBounds(true);
                    }
                });

                adapter = new FunDapter<>(AdminGoodNewsActivity.this, beritaArrayList, R.layout.layout_list_berita, dictionary);
                lvBerita.setAdapter(adapter);
                // Each reply also re-registers the row click handler so that it reads the newest
                // beritaArrayList.
                lvBerita.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        Berita berita = beritaArrayList.get(position);
                        Intent intent = new Intent(AdminGoodNewsActivity.this, AdminGoodNewsDetailActivity.class);
                        intent.putExtra("berita", berita);
                        startActivity(intent);
                    }
                });
            }
        };

        PostResponseAsyncTask task = new PostResponseAsyncTask(AdminGoodNewsActivity.this, postData, asyncResponse);
        task.execute("https://hope-server.example/ic/hope-android/admin_list_berita.php");

    }
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back goes to AdminActivity, finishes this copy and returns true, so the default back
        // handling is skipped.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            Intent i = new Intent(AdminGoodNewsActivity.this,AdminActivity.class);
            startActivity(i);
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
