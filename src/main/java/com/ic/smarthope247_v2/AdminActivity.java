/*
 * Admin menu screen that sends the user to three admin areas. Tapping the news panel or the report
 * panel opens the matching list screen with a preset "getItem" value. Tapping the radar panel
 * opens a dialog of radius buttons, and each one starts AdminRadarActivity with a radius string
 * and a map script address. Views are looked up once in onCreate and wired with anonymous
 * listeners, and no state is kept between clicks. The back key also opens ProfilActivity before
 * the default back handling runs.
 */
package com.ic.smarthope247_v2;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

public class AdminActivity extends AppCompatActivity {

    /**
     * Clickable panels used as menu tiles, assigned in onCreate after setContentView, since
     * findViewById only finds views in the layout already set.
     */
    LinearLayout idGoodNews, idTanggapButton, idRadar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_admin);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // getSupportActionBar is non-null here only because the toolbar was installed as the
        // action bar on the line before.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        idGoodNews = (LinearLayout) findViewById(R.id.idGoodNews);
        idTanggapButton = (LinearLayout) findViewById(R.id.idTanggapButton);
        idRadar= (LinearLayout) findViewById(R.id.idRadar);

        idGoodNews.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(AdminActivity.this, AdminGoodNewsActivity.class);
                // AdminGoodNewsActivity reads "getItem" to preselect its status spinner and as the
                // status it posts to the server, so this string has to equal one of that spinner's
                // entries exactly.
                intent.putExtra("getItem", "belum-publish");
                startActivity(intent);
            }
        });
        idTanggapButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(AdminActivity.this, AdminLaporanVirusActivity.class);
                // Uses the same extra key as the news panel but carries a different status string
                // for the report list screen.
                intent.putExtra("getItem", "Belum_diproses");
                startActivity(intent);
            }
        });
        idRadar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog.Builder pilihRadius = new AlertDialog.Builder(AdminActivity.this);
                AlertDialog radius = pilihRadius.setView(R.layout.layout_radius)
                        .setTitle("Pilih Radius")
                        .create();
                // The dialog is shown before its buttons are looked up, because the view given to
                // setView is only inflated once the dialog builds its content; a lookup before
                // show() would find nothing.
                radius.show();
                Button btn1KM = (Button) radius.findViewById(R.id.btn1KM);
                Button btn2KM = (Button) radius.findViewById(R.id.btn2KM);
                Button btn3KM = (Button) radius.findViewById(R.id.btn3KM);
                Button btn5KM = (Button) radius.findViewById(R.id.btn5KM);
                Button btn10KM = (Button) radius.findViewById(R.id.btn10KM);
                Button btnSemua = (Button) radius.findViewById(R.id.btnSemua);
                // Each distance button puts the radius as a string in "KirimRadius" and the map
                // script address in "KirimLink". The dialog is never dismissed, so it stays open
                // behind the radar screen.
                btn1KM.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(AdminActivity.this, AdminRadarActivity.class);
                        intent.putExtra("KirimRadius", "1");
                        intent.putExtra("KirimLink", "https://hope-server.example/ic/hope-android/map_virus.php?");
                        startActivity(intent);
                    }
                });

                btn2KM.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(AdminActivity.this, AdminRadarActivity.class);
                        intent.putExtra("KirimRadius", "2");
                        intent.putExtra("KirimLink", "https://hope-server.example/ic/hope-android/map_virus.php?");
                        startActivity(intent);
                    }
                });

                btn3KM.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(AdminActivity.this, AdminRadarActivity.class);
                        intent.putExtra("KirimRadius", "3");
                        intent.putExtra("KirimLink", "https://hope-server.example/ic/hope-android/map_virus.php?");
                        startActivity(intent);
                    }
                });

                btn5KM.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(AdminActivity.this, AdminRadarActivity.class);
                        intent.putExtra("KirimRadius", "5");
                        intent.putExtra("KirimLink", "https://hope-server.example/ic/hope-android/map_virus.php?");
                        startActivity(intent);
                    }
                });

                btn10KM.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(AdminActivity.this, AdminRadarActivity.class);
                        intent.putExtra("KirimRadius", "10");
                        intent.putExtra("KirimLink", "https://hope-server.example/ic/hope-android/map_virus.php?");
                        startActivity(intent);
                    }
                });

                // Unlike the five distance buttons, this one sends "1000" and points "KirimLink"
                // at a different map script.
                btnSemua.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(AdminActivity.this, AdminRadarActivity.class);
                        intent.putExtra("KirimRadius", "1000");
                        intent.putExtra("KirimLink", "https://hope-server.example/ic/hope-android/map_virus2.php?");
                        startActivity(intent);
                    }
                });

            }
        });
    }

    /**
     * Back starts ProfilActivity, then still returns super's result, so the default back handling
     * for this activity also runs.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            Intent i = new Intent(AdminActivity.this,ProfilActivity.class);
            startActivity(i);
        }
        return super.onKeyDown(keyCode, event);
    }

}
