/*
 * Shows one news item from String extras: title, publish time, a body parsed as HTML, and up to
 * four slide photos. Each photo goes through tampilFoto, which loads it with Picasso or hides its
 * view. When offline at start, a non-cancelable dialog offers to relaunch the screen. Back starts
 * BeritaActivity and then still passes the key to the default handling.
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
import android.widget.ImageView;
import android.widget.TextView;

import com.ic.ConnectivityHelper;
import com.squareup.picasso.Picasso;

/**
 * One published news item, built from the String extras BeritaActivity sends. A slide photo is
 * shown only when its extra holds a URL; "null" and empty hide its view.
 */
public class BeritaDetailActivity extends AppCompatActivity {
    final String LOG = BeritaDetailActivity.class.getSimpleName();

    TextView tvJudul, tvWaktuPublish, tvIsi;
    ImageView ivSlide1, ivSlide2, ivSlide3, ivSlide4;
    String judul_berita, waktu_publish, isi_berita_html;
    String slide_poto1, slide_poto2, slide_poto3, slide_poto4;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_berita_detail);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // The screen keeps setting itself up behind this dialog because onCreate does not return.
        if (ConnectivityHelper.isConnectedToNetwork(this) == false) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle("INFORMASI");
            builder.setMessage("Periksa koneksi internet Anda dan coba lagi ?");
            builder.setPositiveButton("COBA LAGI", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    BeritaDetailActivity.this.finish();
                    startActivity(BeritaDetailActivity.this.getIntent());
                }
            });
            builder.setCancelable(false);
            builder.show();
        }

        tvJudul = (TextView) findViewById(R.id.tvJudul);
        tvWaktuPublish = (TextView) findViewById(R.id.tvWaktuPublish);
        tvIsi = (TextView) findViewById(R.id.tvIsi);
        ivSlide1 = (ImageView) findViewById(R.id.ivSlide1);
        ivSlide2 = (ImageView) findViewById(R.id.ivSlide2);
        ivSlide3 = (ImageView) findViewById(R.id.ivSlide3);
        ivSlide4 = (ImageView) findViewById(R.id.ivSlide4);

        Bundle extras = getIntent().getExtras();
        // Without extras, every text and URL field stays null. The text views then get null, and
        // all four photo views are hidden.
        if (extras != null) {
            judul_berita = (String) extras.get("judul_berita");
            waktu_publish = (String) extras.get("waktu_publish");
            isi_berita_html = (String) extras.get("isi_berita_html");
            slide_poto1 = (String) extras.get("slide_poto1");
            slide_poto2 = (String) extras.get("slide_poto2");
            slide_poto3 = (String) extras.get("slide_poto3");
            slide_poto4 = (String) extras.get("slide_poto4");
            Log.d(LOG, "judul_berita: " + judul_berita);
        }

        tvJudul.setText(judul_berita);
        tvWaktuPublish.setText(waktu_publish);
        // The body is skipped when it is null or the literal string "null", which leaves the
        // layout's own text in place.
        if (isi_berita_html != null && !isi_berita_html.equals("null")) {
            tvIsi.setText(Html.fromHtml(isi_berita_html));
        }

        tampilFoto(slide_poto1, ivSlide1);
        tampilFoto(slide_poto2, ivSlide2);
        tampilFoto(slide_poto3, ivSlide3);
        tampilFoto(slide_poto4, ivSlide4);
    }

    /**
     * The view is hidden when url is null, "null" or "". Any other value is handed to Picasso,
     * which loads it asynchronously. For example, "null" sets GONE and starts no load.
     */
    private void tampilFoto(String url, ImageView imageView) {
        if (url != null && !url.equals("null") && !url.equals("")) {
            imageView.setVisibility(View.VISIBLE);
            // Uses the application context rather than the activity for Picasso.
            Picasso.with(getApplicationContext()).load(url).into(imageView);
        } else {
            imageView.setVisibility(View.GONE);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // The result of super is returned, so after BeritaActivity is started the default Back
            // handling still runs for this screen.
            startActivity(new Intent(this, BeritaActivity.class));
        }
        return super.onKeyDown(keyCode, event);
    }
}
