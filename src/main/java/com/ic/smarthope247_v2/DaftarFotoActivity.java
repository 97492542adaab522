/*
 * Registration step with one button that opens DaftarFoto2Activity.
 */
package com.ic.smarthope247_v2;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;

/**
 * Shown once the account is created: a note and one button on to the profile photo step.
 */
public class DaftarFotoActivity extends AppCompatActivity {

    Button btnLanjut;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_daftar_foto);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        btnLanjut = (Button) findViewById(R.id.btnLanjut);
        btnLanjut.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Starting the next step without finish() leaves this screen on the back stack.
                startActivity(new Intent(DaftarFotoActivity.this, DaftarFoto2Activity.class));
            }
        });
    }
}
