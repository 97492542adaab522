/*
 * Shows the signed-in user's profile from values in the shared-preferences session file and sends
 * taps on its rows to other screens. onCreate first checks the network, then reads the session
 * keys and fills in the name, phone number and Picasso-loaded picture. The admin row appears only
 * for the stored admin role. Logout clears the whole session file before opening MainActivity, and
 * the back key also opens MainActivity before the default handling runs.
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
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ic.ConnectivityHelper;
import com.squareup.picasso.Picasso;

public class ProfilActivity extends AppCompatActivity {

    final String LOG = ProfilActivity.class.getSimpleName();

    SharedPreferences pref;
    /**
     * Kept as a field, but the logout listener takes a fresh editor before clearing.
     */
    SharedPreferences.Editor editor;

    LinearLayout idEditProfil, idLaporanSaya, idAdmin;

    LinearLayout idLogout;
    TextView txtNama, txtTelepon;
    ImageView ivProfil;


    /**
     * Copied once from the session in onCreate and not refreshed while the screen stays open.
     */
    String emaillogin, passwordlogin, admin_hope, name, image, telephone_number;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profil);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);


        // The check runs once. Without a network the dialog is shown, but onCreate carries on and
        // builds the rest of the screen behind it.
        if (ConnectivityHelper.isConnectedToNetwork(this)) {
            Log.d(LOG, "connected: ");
        } else {
            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
            alertDialogBuilder.setTitle("Alert");
            alertDialogBuilder
                    .setMessage("Periksa kembali koneksi internet Anda dan Coba Lagi ?")
                    .setPositiveButton("Coba Lagi", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Finishing and then starting the same intent relaunches this screen
                            // with its original extras, so the connectivity check runs again.
                            finish();
                            startActivity(getIntent());
                        }
                    });
            // Back and outside taps can't close the dialog, so "Coba Lagi" is the only way out.
            alertDialogBuilder.setCancelable(false);
            alertDialogBuilder.show();
        }
//        get sharedpreferences
        pref = getSharedPreferences(getString(R.string.session), MODE_PRIVATE);
        editor = pref.edit();

        // Each missing key reads as "", so the equals calls below never get null.
        passwordlogin = pref.getString("passwordlogin", "");
        emaillogin = pref.getString("emaillogin", "");
        admin_hope = pref.getString("admin_hope", "");
        name = pref.getString("name", "");
        image = pref.getString("image", "");
        telephone_number = pref.getString("telephone_number", "");
        Log.d(LOG, pref.getString("emaillogin", ""));

        ivProfil = (ImageView) findViewById(R.id.ivProfil);
        txtNama = (TextView) findViewById(R.id.txtNama);
        txtTelepon = (TextView) findViewById(R.id.txtTelepon);
        idEditProfil = (LinearLayout) findViewById(R.id.idEditProfil);
        idLaporanSaya = (LinearLayout) findViewById(R.id.idLaporanSaya);
        idAdmin = (LinearLayout) findViewById(R.id.idAdmin);
        idLogout = (LinearLayout) findViewById(R.id.idLogout);


        // Picasso is skipped for an empty URL, so the view keeps whatever image the layout gives
        // it.
        if (!image.equals("")) {
            Picasso.with(getApplicationContext())
                    .load(image)
                    .into(ivProfil);
        }
        txtNama.setText(name+"");
        txtTelepon.setText(telephone_number+"");
        // The match is exact and case-sensitive: only the stored string "admin" shows the row.
        if (admin_hope.equals("admin")){
            idAdmin.setVisibility(View.VISIBLE);
        } else  {
            idAdmin.setVisibility(View.GONE);
        }
//event ketika id diklik
        idEditProfil.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Toast.makeText(ProfilActivity.this, "Segera hadir !", Toast.LENGTH_LONG).show();
            }
        });
        idLaporanSaya.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(ProfilActivity.this, LaporanSayaActivity.class);
                // The receiving screen gets the fixed string under the key "getItem".
                i.putExtra("getItem","Belum_diproses");
                startActivity(i);
            }
        });
        idAdmin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(ProfilActivity.this, AdminActivity.class);
                startActivity(i);
            }
        });
        idLogout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    editor = pref.edit();
                    // clear removes every key in the session file, not only the login ones.
                    editor.clear();
                    // commit writes before returning, so the cleared session is stored before
                    // MainActivity starts.
                    editor.commit();
                    Intent intent = new Intent(ProfilActivity.this, MainActivity.class);
                    startActivity(intent);
                    // Finishing takes the profile off the back stack after logout.
                    finish();
                }
            }
        );
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // A back press opens MainActivity. The key is still passed to super, so the normal back
        // handling runs too.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            Intent i = new Intent(this, MainActivity.class);
            startActivity(i);

        }
        return super.onKeyDown(keyCode, event);
    }
}
