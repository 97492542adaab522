/*
 * Checks the SMS code for password recovery. The phone number comes in the KirimTelephoneNumber
 * extra, and the user can ask for a new code at most once per 60-second countdown. On OK, the
 * entered code is checked locally and then compared with the latest code fetched from the server
 * through a Volley request. Only on a match is the number and code posted for confirmation, and
 * GantiPasswordActivity opens if the reply contains "success". getDataSms, showJSONSms and the
 * confirm request therefore always run in that order.
 */
package com.ic.smarthope247_v2;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.design.widget.TextInputLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.ic.ConnectivityHelper;
import com.ic.genasync12.AsyncResponse;
import com.ic.genasync12.PostResponseAsyncTask;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LupaPasswordOtpActivity extends AppCompatActivity {
    final String LOG = LupaPasswordOtpActivity.class.getSimpleName();
    TextInputLayout input_layout_validasi_otp_sms;
    EditText etValidasiOTPSms;
    Button btnOK;
    TextView tvPesan, tvPesanOTP, tvOTPSms, tvRequestOTPSms;
    SharedPreferences pref;
    SharedPreferences.Editor editor;
    /**
     * getTelephoneNumber is set once from the extras and used by every request; otpsms holds the
     * code from the last server reply.
     */
    String getTelephoneNumber, otpsms;
    private ProgressDialog loadingsms;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lupa_password_otp);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // The dialog does not stop onCreate, so the rest of the setup still runs while it is
        // shown.
        if(!ConnectivityHelper.isConnectedToNetwork(this)) {
            AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
            alertDialog.setTitle("INFORMASI");
            alertDialog.setMessage("Periksa koneksi internet Anda dan coba lagi ?");
            alertDialog.setPositiveButton("COBA LAGI", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    finish();
                    startActivity(getIntent());
                }
            });
            alertDialog.setCancelable(false);
            alertDialog.show();
        }


        pref = getSharedPreferences(getString(R.string.session), MODE_PRIVATE);
        editor = pref.edit();

        // Without extras the number stays null, and the screen hands off to MainActivity and
        // finishes.
        Bundle extras = getIntent().getExtras();
        if(extras != null){
            getTelephoneNumber = (String) extras.get("KirimTelephoneNumber");
        }else{
            Toast.makeText(this, "Gagal,.Ke Halaman PID Daftar", Toast.LENGTH_SHORT).show();
            Intent intent = new Intent(this, MainActivity.class);
            startActivity(intent);
            finish();
        }

        input_layout_validasi_otp_sms = (TextInputLayout)findViewById(R.id.input_layout_validasi_otp_sms);
        etValidasiOTPSms = (EditText)findViewById(R.id.etValidasiOTPSms);
        tvPesan = (TextView)findViewById(R.id.tvPesan);
        tvPesanOTP = (TextView)findViewById(R.id.tvPesanOTP);
        // The prompt includes the number, so the user can see where the code was sent.
        tvPesanOTP.setText("Lihat Kode OTP di nomor telepon "+getTelephoneNumber+"\n Jika belum menerima Kode OTP, klik menu 'Minta OTP SMS'");
        tvOTPSms = (TextView)findViewById(R.id.tvOTPSms);
        tvRequestOTPSms = (TextView)findViewById(R.id.tvRequestOTPSms);
        tvRequestOTPSms.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                HashMap<String, String> postData = new HashMap<String, String>();
                // This is the same number-plus-mobile payload as the first SMS request, so a new
                // code is generated for the same number.
                postData.put("txtTelepon", getTelephoneNumber);
                postData.put("mobile", "android");

                PostResponseAsyncTask task = new PostResponseAsyncTask(LupaPasswordOtpActivity.this, postData, new AsyncResponse() {

                    @Override
                    public void processFinish(String s) {
                        Log.d(LOG, s);
                        if (s.contains("success")) {
                            // A 60 000 ms timer with 1 000 ms ticks keeps the request link hidden
                            // for a minute, which stops repeat requests until onFinish shows it
                            // again.
                            new CountDownTimer(60000, 1000) {
                                @Override
                                public void onTick(long millisUntilFinished) {
                                    tvOTPSms.setVisibility(View.VISIBLE);
                                    tvRequestOTPSms.setVisibility(View.GONE);
                                    // Integer division turns the remaining milliseconds into whole
                                    // seconds, so 59 400 ms shows as 59.
                                    tvOTPSms.setText("Minta OTP SMS: "+millisUntilFinished / 1000);
                                }

                                @Override
                                public void onFinish() {
                                    tvOTPSms.setVisibility(View.GONE);
                                    tvRequestOTPSms.setVisibility(View.VISIBLE);
                                }
                            }.start();
                        }else{
                            // On failure, a toast is shown and MainActivity is started, while this
                            // screen stays on the back stack.
                            Toast.makeText(LupaPasswordOtpActivity.this, "Gagal, ada masalah pada server !", Toast.LENGTH_LONG).show();
                            Intent intent = new Intent(LupaPasswordOtpActivity.this, MainActivity.class);
                            startActivity(intent);
                        }
                    }
                });
                task.execute("https://server.example/ic/hope-android/insert_user_otp_tahap_1_sms.php");
            }
        });

        btnOK = (Button)findViewById(R.id.btnOK);
        btnOK.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only a code that passes the local check causes a network call.
                if(!validateOTPSMS()){
                    return;
                }else{
                    getDataSms();
                }
            }
        });
    }

    private boolean validateOTPSMS() {
        String validateOTPSMS = etValidasiOTPSms.getText().toString().trim();

        // The text is already trimmed, so only inner spaces are caught here, as in "12 34"; a
        // value made only of spaces trims to empty and falls to the next branch.
        if( validateOTPSMS.contains ( " " ) ) {
            input_layout_validasi_otp_sms.setError("Tidak ada spasi yang diizinkan");
            return false;
        } else if(validateOTPSMS.isEmpty()) {
            input_layout_validasi_otp_sms.setError("Kode OTP SMS Kosong");
            return false;
        }  else {
            input_layout_validasi_otp_sms.setErrorEnabled(false);
        }
        return true;
    }

    private void getDataSms() {
        // The dialog cannot be cancelled, and both Volley listeners dismiss it, so it closes
        // whether the request succeeds or fails.
        loadingsms = ProgressDialog.show(this, "Mohon tunggu", "......", false, false);
        // The number is URI-encoded into the query string, so characters such as a leading plus
        // sign reach the server intact.
        String url = "https://server.example/ic/smartvillage-android/smartdesa/insert_user_otp_tahap_2_sms.php?telepon="+Uri.encode(getTelephoneNumber);
        StringRequest stringRequest = new StringRequest(url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                loadingsms.dismiss();
                // onResponse is called on the main thread, so showJSONSms can update views
                // directly.
                showJSONSms(response);

            }
        },new Response.ErrorListener(){

            @Override
            public void onErrorResponse(VolleyError error) {
                loadingsms.dismiss();
                // A network or server error sends the user to MainActivity, and the entered code
                // is not checked.
                Toast.makeText(LupaPasswordOtpActivity.this, "Gagal, Terjadi masalah Server !", Toast.LENGTH_SHORT).show();
                Intent intent = new Intent(LupaPasswordOtpActivity.this, MainActivity.class);
                startActivity(intent);
            }
        });

        // The request is added to the queue held by MySingleton, which runs it and then calls one
        // of the two listeners.
        MySingleton.getInstance(getApplicationContext()).addToRequestQueue(stringRequest);
    }

    private void showJSONSms(String response){
        // Resetting first means a failed parse cannot leave an older code to compare against.
        otpsms="";
        try {
            JSONObject jsonObject = new JSONObject(response);
            JSONArray result = jsonObject.getJSONArray("result");
            // The reply is expected to look like {"result":[{"OTP":...}]}, and only the first
            // element is read; a missing key or an empty array throws and is caught below.
            JSONObject obj = result.getJSONObject(0);
            otpsms = obj.getString("OTP");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Log.d(LOG, "otpsms: "+otpsms);

        // Compare the entered code with the latest OTP returned by the server
        if(otpsms.equals(etValidasiOTPSms.getText().toString().trim())){
            tvPesan.setVisibility(View.VISIBLE);
            tvPesan.setText("Berhasil");
            // The confirm post repeats the number and the trimmed code so the server can check the
            // code a second time.
            HashMap<String, String> postData = new HashMap<String, String>();
            postData.put("txtTelepon", getTelephoneNumber);
            postData.put("txtOTP", ""+etValidasiOTPSms.getText().toString().trim());

            PostResponseAsyncTask task = new PostResponseAsyncTask(this, postData, new AsyncResponse() {

                @Override
                public void processFinish(String s) {
                    Log.d(LOG, s);
                    if (s.contains("success")) {
                        // The number is passed under the same KirimTelephoneNumber key to the
                        // password change screen.
                        Intent intent = new Intent(LupaPasswordOtpActivity.this, GantiPasswordActivity.class);
                        intent.putExtra("KirimTelephoneNumber", getTelephoneNumber);
                        startActivity(intent);
                    }else{
                        // A failed confirm is reported as an expired code, and the user is pointed
                        // to requesting a new SMS code.
                        Toast.makeText(LupaPasswordOtpActivity.this, "OTP SMS, sudah lewati batas waktu pemakaian !\nklik Minta OTP SMS",
                                Toast.LENGTH_LONG).show();
                    }
                }
            });
            task.execute("https://server.example/ic/smartvillage-android/smartdesa/insert_user_otp_tahap_3_sms.php");
        }else {
            tvPesan.setVisibility(View.VISIBLE);
            tvPesan.setText("Kode OTP SMS Terbaru tidak cocok");
            // After a mismatch the message stays visible and the button can be pressed again for
            // another try.
            btnOK.setEnabled(true);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // LoginActivity is started and the key still goes to the default handling, so this
            // screen is also closed by the back action.
            startActivity(new Intent(LupaPasswordOtpActivity.this, LoginActivity.class));
        }
        return super.onKeyDown(keyCode, event);
    }
}
