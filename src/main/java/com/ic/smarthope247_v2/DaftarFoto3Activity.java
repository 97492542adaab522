/*
 * Last registration step: one button opens LoginActivity.
 */
package com.ic.smarthope247_v2;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;

/**
 * End of registration, after the profile photo was sent: a note and one button to the login.
 */
public class DaftarFoto3Activity extends AppCompatActivity {

    Button btnLogin;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_daftar_foto3);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        btnLogin = (Button) findViewById(R.id.btnLogin);
        btnLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This screen is not finished, so it stays under the login screen on the back
                // stack.
                startActivity(new Intent(DaftarFoto3Activity.this, LoginActivity.class));
            }
        });
    }
}
