/*
 * Collects a news title and body, refuses either when blank after trimming, and posts both with
 * the session's login email as publisher and a fixed "android" marker. A reply containing
 * "success" is parsed for id_berita, which is passed with a message to the slide-photo screen. Any
 * other reply, or one that fails JSON parsing, only shows a "Gagal" toast. When offline at start,
 * a non-cancelable dialog covers the form, and its button relaunches the screen. Back goes to
 * AdminGoodNewsActivity with getItem set to "belum-publish".
 */
package com.ic.smarthope247_v2;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.design.widget.TextInputLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.ic.ConnectivityHelper;
import com.ic.genasync12.AsyncResponse;
import com.ic.genasync12.PostResponseAsyncTask;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;

/**
 * New news item: title and body are posted with the logged-in email as publisher. The new id goes
 * on to AdminGoodNewsSlider1Activity for the photos.
 */
public class AdminGoodNewsTambahActivity extends AppCompatActivity {
    final String LOG = AdminGoodNewsTambahActivity.class.getSimpleName();

    /**
     * Session store opened under the shared R.string.session name, which the login screen fills.
     */
    SharedPreferences pref;
    /**
     * Read once in onCreate and sent as txtPublisher; it is "" when no one has logged in.
     */
    String emaillogin;

    private TextInputLayout ii_input_layout_judul;
    private TextInputLayout ii_input_layout_isi;
    EditText et_judul, et_isi;
    Button btn_simpan;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_admin_good_news_tambah);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // onCreate does not return here, so the form and its listeners are still built behind the
        // dialog.
        if (!ConnectivityHelper.isConnectedToNetwork(this)) {
            AlertDialog.Builder builder = new AlertDialog.Builder(AdminGoodNewsTambahActivity.this);
            builder.setTitle("INFORMASI");
            builder.setMessage("Periksa koneksi internet Anda dan coba lagi ?");
            builder.setPositiveButton("COBA LAGI", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Finishing and then starting the same intent relaunches this screen with the
                    // same extras, so the connectivity check runs again.
                    AdminGoodNewsTambahActivity.this.finish();
                    startActivity(getIntent());
                }
            });
            builder.setCancelable(false);
            builder.show();
        }

        pref = getSharedPreferences(getString(R.string.session), Context.MODE_PRIVATE);
        emaillogin = pref.getString("emaillogin", "");
        Log.d(LOG, emaillogin);

        ii_input_layout_judul = (TextInputLayout) findViewById(R.id.input_layout_judul);
        ii_input_layout_isi = (TextInputLayout) findViewById(R.id.input_layout_isi);
        et_judul = (EditText) findViewById(R.id.etJudul);
        et_isi = (EditText) findViewById(R.id.etIsi);
        btn_simpan = (Button) findViewById(R.id.btnSimpan);

        btn_simpan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Title is checked before body, and each check returns early, so a blank title
                // hides any error on the body until the title is filled.
                if (!validateJudul()) {
                    return;
                }
                if (!validateIsi()) {
                    return;
                }

                HashMap<String, String> postData = new HashMap<String, String>();
                // Values are sent untrimmed; trimming is used only to test for blank input.
                postData.put("txtJudul", et_judul.getText().toString());
                postData.put("txtIsi", et_isi.getText().toString());
                postData.put("txtPublisher", emaillogin);
                postData.put("mobile", "android");

                PostResponseAsyncTask task = new PostResponseAsyncTask(AdminGoodNewsTambahActivity.this, postData, new AsyncResponse() {
                    @Override
                    public void processFinish(String s) {
                        Log.d(LOG, s);
                        // This is a substring test, so any reply containing "success" goes on to
                        // JSON parsing. If that reply has no id_berita, getString throws and the
                        // failure toast shows instead.
                        if (s.contains("success")) {
                            try {
                                String id_berita = new JSONObject(s).getString("id_berita");
                                Intent intent = new Intent(AdminGoodNewsTambahActivity.this, AdminGoodNewsSlider1Activity.class);
                                intent.putExtra("KirimIdBerita", id_berita);
                                intent.putExtra("KirimPesan", "Selamat Berita Berhasil disimpan, silahkan upload Foto Slider 1");
                                // This screen is not finished here, so it stays under the
                                // slide-photo screen.
                                startActivity(intent);
                            } catch (JSONException e) {
                                e.printStackTrace();
                                Toast.makeText(AdminGoodNewsTambahActivity.this, "Gagal", Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            Toast.makeText(AdminGoodNewsTambahActivity.this, "Gagal", Toast.LENGTH_SHORT).show();
                        }
                    }
                });
                task.execute("https://hope-server.example/ic/hope-android/admin_insert_berita.php");
            }
        });
    }

    /**
     * Blank means empty after trim, so "   " fails. On failure it sets the error, focuses the
     * field and returns false. On success, setErrorEnabled(false) clears any error left from an
     * earlier attempt.
     */
    private boolean validateJudul() {
        if (et_judul.getText().toString().trim().isEmpty()) {
            ii_input_layout_judul.setError("Judul Kosong");
            requestFocus(et_judul);
            return false;
        } else {
            ii_input_layout_judul.setErrorEnabled(false);
        }
        return true;
    }

    /**
     * Same pattern as validateJudul, applied to the body field and its layout.
     */
    private boolean validateIsi() {
        if (et_isi.getText().toString().trim().isEmpty()) {
            ii_input_layout_isi.setError("Isi Berita Kosong");
            requestFocus(et_isi);
            return false;
        } else {
            ii_input_layout_isi.setErrorEnabled(false);
        }
        return true;
    }

    /**
     * The keyboard is forced visible only when the view actually took focus.
     */
    private void requestFocus(View view) {
        if (view.requestFocus()) {
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        }
    }

    /**
     * Returning true consumes Back, so the default back behavior does not run. The list screen is
     * opened explicitly and this one is finished.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            Intent i = new Intent(AdminGoodNewsTambahActivity.this, AdminGoodNewsActivity.class);
            i.putExtra("getItem", "belum-publish");
            startActivity(i);
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
