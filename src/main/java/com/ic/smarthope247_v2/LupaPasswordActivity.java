/*
 * Starts password recovery by phone number: the number typed into the field named etEmail is first
 * checked locally for length, then sent to the server to see whether it is registered. Only if
 * that reply contains "success" is a second request sent that asks the server to send an SMS code.
 * When that also succeeds, the number is passed on to LupaPasswordOtpActivity. The two requests
 * are nested inside each other's callbacks, so each runs only after the previous reply has
 * arrived.
 */
package com.ic.smarthope247_v2;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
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

import java.util.HashMap;

public class LupaPasswordActivity extends AppCompatActivity {
    final String LOG = LupaPasswordActivity.class.getSimpleName();
    TextInputLayout input_layout_email;
    EditText etEmail;
    Button btnOK;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lupa_password);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        if(ConnectivityHelper.isConnectedToNetwork(this)){
            Log.d(LOG, "connected: ");
        }else{
            AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
            alertDialog.setTitle("Alert");
            alertDialog.setMessage("Periksa kembali koneksi internet Anda dan Coba Lagi ?");
            alertDialog.setPositiveButton("Coba Lagi", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    finish();
                    startActivity(getIntent());
                }
            });
            alertDialog.setCancelable(false);
            alertDialog.show();
        }

        input_layout_email = (TextInputLayout)findViewById(R.id.input_layout_email);
        etEmail = (EditText)findViewById(R.id.etEmail);
        btnOK = (Button)findViewById(R.id.btnOK);
        btnOK.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A failed check has already set an error on the input layout, so the click simply
                // ends.
                if(!validateEmail()){
                    return;
                }else {

                    HashMap<String, String> postData = new HashMap<String, String>();
                    // The phone number is posted under txtTelepon without trimming, although
                    // validateEmail checks the trimmed text.
                    postData.put("txtTelepon", etEmail.getText().toString());

                    PostResponseAsyncTask task = new PostResponseAsyncTask(LupaPasswordActivity.this, postData, new AsyncResponse() {

                        @Override
                        public void processFinish(String s) {
                            Log.d(LOG, s);
                            // The reply is matched as a substring, so any body that contains
                            // "success" counts as registered.
                            if (s.contains("success")) {
                                HashMap<String, String> postData = new HashMap<String, String>();
                                postData.put("txtTelepon", etEmail.getText().toString());
                                // The second request sends the same number plus the mobile flag,
                                // which is the same payload the OTP screen uses when it asks for a
                                // new code.
                                postData.put("mobile", "android");

                                PostResponseAsyncTask task = new PostResponseAsyncTask(LupaPasswordActivity.this, postData, new AsyncResponse() {
                                    @Override
                                    public void processFinish(String s) {
                                        Log.d(LOG, s);
                                        if (s.contains("success")) {
                                                Intent intent = new Intent(LupaPasswordActivity.this, LupaPasswordOtpActivity.class);
                                                // The number is passed on under
                                                // KirimTelephoneNumber, the key
                                                // LupaPasswordOtpActivity reads from its extras.
                                                intent.putExtra("KirimTelephoneNumber", etEmail.getText().toString());
                                                startActivity(intent);
                                        } else {
                                            Toast.makeText(LupaPasswordActivity.this, "Gagal, mengirim data ke server !", Toast.LENGTH_LONG).show();
                                            // If the SMS request fails, a toast is shown and
                                            // LoginActivity is started, while this screen stays on
                                            // the back stack.
                                            Intent intent = new Intent(LupaPasswordActivity.this, LoginActivity.class);
                                            startActivity(intent);
                                        }
                                    }
                                });
                                task.execute("https://server.example/ic/hope-android/insert_user_otp_tahap_1_sms.php");

                                }else {
                                // Only the number lookup failing ends here; the user stays on the
                                // screen and can correct the number.
                                Toast.makeText(LupaPasswordActivity.this, "Nomor Handphone tidak ditemukan !", Toast.LENGTH_LONG).show();
                            }
                        }
                    });
                    task.execute("https://server.example/ic/hope-android/cektelepon.php");
                }
            }
        });
    }

    private boolean validateEmail() {
        // Despite the name, this checks a phone number; trimming first means surrounding spaces
        // count toward neither emptiness nor length.
        String email = etEmail.getText().toString().trim();

        if (email.isEmpty()) {
            input_layout_email.setError("Nomer Handphone Kosong");
            requestFocus(etEmail);
            return false;
        } else if (!(email.length() >= 10 && email.length() <= 13)){
            input_layout_email.setError("Minimal 10 Angka dan Maksimal 13 Angka");
            requestFocus(etEmail);
            return false;
        } else {
            // Turning error display off clears a message left by an earlier failed attempt.
            input_layout_email.setErrorEnabled(false);
        }
        return true;
    }

    private void requestFocus(View view) {
        // The soft keyboard is forced visible only when the field actually took focus.
        if (view.requestFocus()) {
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // LoginActivity is started and the key is still passed to the default handling, so the
            // back action goes ahead as well.
            startActivity(new Intent(LupaPasswordActivity.this, LoginActivity.class));
        }
        return super.onKeyDown(keyCode, event);
    }

}
