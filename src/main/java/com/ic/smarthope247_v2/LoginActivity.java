/*
 * Logs in with phone number and password. Both must be non-blank after trimming, and they are
 * posted untrimmed. A reply containing "success" is parsed as JSON. Its fields and the typed
 * password are written to the session store in one commit, then MainActivity opens and this screen
 * finishes. A reply that fails JSON parsing shows a read-failure toast; a reply without "success"
 * shows the wrong-credentials toast. Links open registration and password recovery. When offline
 * at start, a non-cancelable dialog relaunches the screen.
 */
package com.ic.smarthope247_v2;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.design.widget.TextInputLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.ic.ConnectivityHelper;
import com.ic.genasync12.AsyncResponse;
import com.ic.genasync12.PostResponseAsyncTask;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;

/**
 * Login with phone number and password. A successful reply fills the session keys the other
 * screens read, then the home screen opens.
 */
public class LoginActivity extends AppCompatActivity {
    final String LOG = LoginActivity.class.getSimpleName();

    SharedPreferences pref;
    /**
     * Created only when a successful reply arrives.
     */
    SharedPreferences.Editor editor;

    private TextInputLayout ii_input_layout_telepon;
    private TextInputLayout ii_input_layout_password;
    EditText et_telepon, et_password;
    Button btn_login;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        if (ConnectivityHelper.isConnectedToNetwork(this)) {
            Log.d(LOG, "connected: ");
        } else {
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

        // Same store name the other screens read their session keys from.
        pref = getSharedPreferences(getString(R.string.session), Context.MODE_PRIVATE);

        ii_input_layout_telepon = (TextInputLayout) findViewById(R.id.input_layout_telepon);
        ii_input_layout_password = (TextInputLayout) findViewById(R.id.input_layout_password);
        et_telepon = (EditText) findViewById(R.id.etTelepon);
        et_password = (EditText) findViewById(R.id.etPassword);
        btn_login = (Button) findViewById(R.id.btnLogin);

        TextView txtDaftar = (TextView) findViewById(R.id.txtDaftar);
        txtDaftar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(LoginActivity.this, DaftarActivity.class));
            }
        });

        TextView txtLupaPassword = (TextView) findViewById(R.id.txtLupaPassword);
        txtLupaPassword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(LoginActivity.this, LupaPasswordActivity.class));
            }
        });

        btn_login.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Phone is checked first, and each failure returns early, so only one field error
                // shows per press.
                if (!validateTelepon()) {
                    return;
                }
                if (!validatePassword()) {
                    return;
                }

                HashMap<String, String> postData = new HashMap<String, String>();
                postData.put("txtTelepon", et_telepon.getText().toString());
                postData.put("txtPassword", et_password.getText().toString());

                PostResponseAsyncTask task = new PostResponseAsyncTask(LoginActivity.this, postData, new AsyncResponse() {
                    @Override
                    public void processFinish(String s) {
                        Log.d(LOG, s);
                        // Substring test; only replies that contain "success" are parsed.
                        if (s.contains("success")) {
                            try {
                                JSONObject jsonObject = new JSONObject(s);
                                editor = pref.edit();
                                // optString with a "" fallback means a missing key is stored as ""
                                // instead of throwing. Only the JSONObject parse itself can reach
                                // the catch.
                                editor.putString("emaillogin", jsonObject.optString("email", ""));
                                // Taken from the field when the reply arrives, not from postData,
                                // so an edit made while waiting changes what is stored.
                                editor.putString("passwordlogin", et_password.getText().toString());
                                editor.putString("userid", jsonObject.optString("userid", ""));
                                editor.putString("name", jsonObject.optString("name", ""));
                                editor.putString("telephone_number", jsonObject.optString("telephone_number", ""));
                                editor.putString("image", jsonObject.optString("image", ""));
                                editor.putString("admin_hope", jsonObject.optString("admin_hope", ""));
                                editor.putString("idkel", jsonObject.optString("idkel", ""));
                                // commit writes synchronously, so the values are saved before
                                // MainActivity starts reading them.
                                editor.commit();

                                Toast.makeText(LoginActivity.this, "Berhasil Login", Toast.LENGTH_SHORT).show();
                                startActivity(new Intent(LoginActivity.this, MainActivity.class));
                                // Finishing keeps Back from MainActivity returning to the login
                                // form.
                                finish();
                            } catch (JSONException e) {
                                e.printStackTrace();
                                Toast.makeText(LoginActivity.this, "Gagal, membaca data dari server !", Toast.LENGTH_LONG).show();
                            }
                        } else {
                            Toast.makeText(LoginActivity.this, "Gagal, Nomor Handphone atau Password salah !", Toast.LENGTH_LONG).show();
                        }
                    }
                });
                task.execute("https://server.example/ic/hope-android/login.php");
            }
        });
    }

    /**
     * Fails when the trimmed phone is empty; it then shows the error and moves focus. On success,
     * setErrorEnabled(false) clears an earlier error.
     */
    private boolean validateTelepon() {
        if (et_telepon.getText().toString().trim().isEmpty()) {
            ii_input_layout_telepon.setError("Nomor Handphone Kosong");
            requestFocus(et_telepon);
            return false;
        } else {
            ii_input_layout_telepon.setErrorEnabled(false);
        }
        return true;
    }

    /**
     * Same rule applied to the password: a password of only spaces counts as empty.
     */
    private boolean validatePassword() {
        if (et_password.getText().toString().trim().isEmpty()) {
            ii_input_layout_password.setError("Password Kosong");
            requestFocus(et_password);
            return false;
        } else {
            ii_input_layout_password.setErrorEnabled(false);
        }
        return true;
    }

    /**
     * The keyboard is forced visible only when the field actually took focus.
     */
    private void requestFocus(View view) {
        if (view.requestFocus()) {
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        }
    }
}
