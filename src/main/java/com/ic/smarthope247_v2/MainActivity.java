/*
 * Decides at launch whether to show the home screen. It reads "emaillogin" from the private
 * preferences file named by R.string.session, and an empty value sends the user to LoginActivity
 * and ends this activity before any layout is set. With a stored login it inflates the home layout
 * and installs the toolbar. If ConnectivityHelper reports no network, it shows a retry dialog that
 * cannot be cancelled. It then wires the three tiles to BeritaActivity, TanggapDaruratActivity and
 * ProfilActivity.
 */
package com.ic.smarthope247_v2;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;

import com.ic.ConnectivityHelper;

/**
 * Launcher and home screen. Without a stored login it hands over to LoginActivity; otherwise its
 * tiles open the news list, the emergency report form and the profile.
 */
public class MainActivity extends AppCompatActivity {

    final String LOG = MainActivity.class.getSimpleName();

    SharedPreferences pref;
    String emaillogin;

    LinearLayout idBerita, idTanggapDarurat, idProfil;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        pref = getSharedPreferences(getString(R.string.session), MODE_PRIVATE);
        // An absent key yields the "" default, so a first run and a cleared session both take the
        // login branch below.
        emaillogin = pref.getString("emaillogin", "");
        Log.d(LOG, emaillogin);

        // No stored login: the login screen replaces this one.
        if (emaillogin.equals("")) {
            startActivity(new Intent(this, LoginActivity.class));
            finish();
            // Returning here matters: setContentView never runs, so the findViewById calls below
            // would return null and the listener setup would throw.
            return;
        }

        setContentView(R.layout.activity_main);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        if (ConnectivityHelper.isConnectedToNetwork(this)) {
            Log.d(LOG, "connected: ");
        } else {
            AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
            alertDialog.setTitle("Alert");
            alertDialog.setMessage("Periksa kembali koneksi internet Anda dan Coba Lagi ?");
            // The dialog's only way out is this button. It finishes this instance and starts a
            // fresh one from the same intent, so every check in onCreate, the login test included,
            // runs again.
            alertDialog.setPositiveButton("Coba Lagi", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    finish();
                    startActivity(getIntent());
                }
            });
            alertDialog.setCancelable(false);
            alertDialog.show();
        }

        // The tiles are wired whether or not the network check passed; while the dialog shows, it
        // takes the touches.
        idBerita = (LinearLayout) findViewById(R.id.idBerita);
        idTanggapDarurat = (LinearLayout) findViewById(R.id.idTanggapDarurat);
        idProfil = (LinearLayout) findViewById(R.id.idProfil);

        idBerita.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(MainActivity.this, BeritaActivity.class));
            }
        });
        idTanggapDarurat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(MainActivity.this, TanggapDaruratActivity.class));
            }
        });
        idProfil.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(MainActivity.this, ProfilActivity.class));
            }
        });
    }
}
