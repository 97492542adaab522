/*
 * Collects a registrant's name, password, password confirmation, phone number and NIK, checks each
 * field locally, then sends two chained POST requests before moving on to OTP entry. The submit
 * handler runs the validators in a fixed order and stops at the first failure. Each failing
 * validator sets an error on its TextInputLayout and focuses its field. validatePassword stores
 * the trimmed password in a field that validatePassword2 compares against, so the first must run
 * before the second. The phone number goes first to a check endpoint, and only when that reply
 * lacks "success" is a second request sent, whose success opens DaftarOTPActivity with all four
 * values as extras.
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
import android.text.InputFilter;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.ic.ConnectivityHelper;
import com.ic.genasync12.AsyncResponse;
import com.ic.genasync12.PostResponseAsyncTask;

import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class DaftarActivity extends AppCompatActivity {
    /**
     * Log tag under which both server replies are written.
     */
    final String LOG = DaftarActivity.class.getSimpleName();

    /**
     * Trimmed password from the last validatePassword call, which validatePassword2 uses as the
     * value the confirmation must equal; null until that call runs.
     */
    String password;

    private TextInputLayout ii_input_layout_name_register;
    private TextInputLayout ii_input_layout_nik;
    private TextInputLayout ii_input_layout_password;
    private TextInputLayout ii_input_layout_password2;
    private TextInputLayout ii_input_layout_telephone_number;
    Button et_daftar;
    EditText et_name , et_password , et_password2 ,et_telephone_number, etNik;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_daftar);
        // Locking to portrait keeps rotation from recreating the activity and rerunning onCreate,
        // including the connectivity check.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);


        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Only the offline case acts: a dialog that cannot be cancelled offers just a retry, which
        // finishes this activity and starts it again with the same intent so the check runs again.
        if(ConnectivityHelper.isConnectedToNetwork(this)){

        } else {
            AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
            alertDialog.setTitle("INFORMASI");
            alertDialog
                    .setMessage("Periksa koneksi internet Anda dan coba lagi ?");
            alertDialog.setPositiveButton("COBA LAGI",
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            finish();
                            startActivity(getIntent());
                        }
                    });
            alertDialog.setCancelable(false);
            alertDialog.show();
        }

        //daftar to login
        TextView txtLogin = (TextView) findViewById(R.id.txtLogin);
        // LoginActivity is opened without finishing this one, so the form stays on the back stack.
        txtLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent akuDaftar = new Intent(DaftarActivity.this, LoginActivity.class);
                startActivity(akuDaftar);
            }
        });
        et_daftar = (Button) findViewById(R.id.etDaftar);
        ii_input_layout_name_register = (TextInputLayout) findViewById(R.id.input_layout_name_register);
        ii_input_layout_password = (TextInputLayout) findViewById(R.id.input_layout_password);
        ii_input_layout_password2 = (TextInputLayout) findViewById(R.id.input_layout_password2);
        ii_input_layout_telephone_number = (TextInputLayout) findViewById(R.id.input_layout_telephone_register);
        ii_input_layout_nik = (TextInputLayout) findViewById(R.id.input_layout_nik);
        et_name = (EditText) findViewById(R.id.etNameRegister);
        et_password = (EditText) findViewById(R.id.etPassword);
        et_password2 = (EditText) findViewById(R.id.etPassword2);
        et_telephone_number = (EditText) findViewById(R.id.etTelephoneNumberRegister);
        etNik = (EditText) findViewById(R.id.etNik);

        // Uppercases the name as it is typed or pasted. The array replaces any filters the field
        // had before.
        InputFilter[] inputFilters = new InputFilter[1];
        inputFilters[0] = new InputFilter.AllCaps();
        et_name.setFilters(inputFilters);

        et_daftar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Validators run in this order and return at the first failure, so each tap shows
                // at most one new error. validatePassword must come before validatePassword2
                // because it sets the password field.
                if (!validateName()) {
                    return;
                }
                if (!validatePassword()) {
                    return;
                }
                if (!validatePassword2()) {
                    return;
                }
                if (!validateTelephoneNumber()) {
                    return;
                }
                if (!validateNik()) {
                    return;
                }
                // kirim value ke server
                // jika ada ya tolak atau berikan pesan nomor handphone sudah ada
                // jika belum send otp hp
                HashMap<String, String> nData = new HashMap<>();
                // The check request carries only the phone number, untrimmed as typed.
                nData.put("txtTelepon", et_telephone_number.getText().toString());

                new PostResponseAsyncTask(DaftarActivity.this, nData, new AsyncResponse() {
                    @Override
                    public void processFinish(String s) {
                        Log.d(LOG, s);
                        // A reply containing "success" is taken here to mean the number is already
                        // in use, and registration stops with a toast. Any other reply, including
                        // error text, goes on to the second request.
                        if (s.contains("success")) {
                            Toast.makeText(DaftarActivity.this, "Nomor Handphone sudah dipakai \nSilahkan ganti yang lain", Toast.LENGTH_LONG).show();
                        } else {
                            HashMap<String, String> hData = new HashMap<>();
                            hData.put("txtTelepon", et_telephone_number.getText().toString());
                            // The second request adds a mobile flag to the same phone number.
                            hData.put("mobile", "android");
                            new PostResponseAsyncTask(DaftarActivity.this, hData, new AsyncResponse() {
                                @Override
                                public void processFinish(String s) {
                                    Log.d(LOG, s);
                                    // On success the values are read again from the fields when
                                    // the reply arrives, without trimming, and passed as extras.
                                    // This activity is not finished.
                                    if (s.contains("success")) {
                                        Intent a = new Intent(DaftarActivity.this, DaftarOTPActivity.class);
                                        a.putExtra("KirimName", et_name.getText().toString());
                                        a.putExtra("KirimPassword", et_password.getText().toString());
                                        a.putExtra("KirimTelephoneNumber", et_telephone_number.getText().toString());
                                        a.putExtra("KirimNik", etNik.getText().toString());
                                        startActivity(a);
                                    } else {
                                        // Any other reply shows a failure toast and opens
                                        // MainActivity.
                                        Toast.makeText(DaftarActivity.this, "Gagal, mengirim data ke server !", Toast.LENGTH_LONG).show();
                                        Intent a = new Intent(DaftarActivity.this, MainActivity.class);
                                        startActivity(a);
                                    }
                                }
                            }).execute("https://server.example/ic/hope-android/insert_user_otp_tahap_1_sms.php");
                        }
                    }
                }).execute("https://server.example/ic/hope-android/cektelepon.php");
            }
        });


    }

    /**
     * Fails when the name is empty or only spaces. Otherwise the layout's error is cleared by
     * disabling it.
     */
    private boolean validateName() {
        if (et_name.getText().toString().trim().isEmpty()) {
            ii_input_layout_name_register.setError("Nama Kosong");
            requestFocus(et_name);
            return false;
        } else {
            ii_input_layout_name_register.setErrorEnabled(false);
        }
        return true;
    }

    /**
     * Checks the trimmed password in order: empty, fewer than 8 characters, then the pattern, and
     * the first check that fails sets its message. The length check overlaps the pattern's {8,}
     * but gives its own message. The value is stored even when it fails.
     */
    private boolean validatePassword() {
        password = et_password.getText().toString().trim();
        if (password.isEmpty()) {
            ii_input_layout_password.setError("Password Kosong");
            requestFocus(et_password);
            return false;
        } else if(password.length() < 8){
            ii_input_layout_password.setError("Password minimal 8 karakter");
            requestFocus(et_password);
            return false;
        } else if(!isValidPassword(password)){
            ii_input_layout_password.setError("Password harus ada 1 angka , 1 huruf besar");
            requestFocus(et_password);
            return false;
        }  else {
            ii_input_layout_password.setErrorEnabled(false);
        }
        return true;
    }

    /**
     * Equality with the stored password is tested first, so password "Rahasia1" with confirmation
     * "rahasia1", or with an empty confirmation, reports "Password tidak sama". Once they match,
     * the later checks see the same string validatePassword already accepted, so in the submit
     * order they pass.
     */
    private boolean validatePassword2() {
        String password2 = et_password2.getText().toString().trim();
        if(!password2.equals(password)) {
            ii_input_layout_password2.setError("Password tidak sama");
            requestFocus(et_password2);
            return false;
        } else if (password2.isEmpty()) {
            ii_input_layout_password2.setError("Password Kosong");
            requestFocus(et_password2);
            return false;
        }
        else if(password2.length() < 8){
            ii_input_layout_password2.setError("Password minimal 8 karakter");
            requestFocus(et_password2);
            return false;
        } else if(!isValidPassword(password2)){
            ii_input_layout_password2.setError("Password harus ada 1 angka , 1 huruf besar");
            requestFocus(et_password2);
            return false;
        }
        else {
            ii_input_layout_password2.setErrorEnabled(false);
        }
        return true;
    }

    /**
     * Length is measured on the trimmed text and must be 10 to 13 characters inclusive.
     * "0812345678" (10) passes, while 9 or 14 characters fail with the same message.
     */
    private boolean validateTelephoneNumber() {
        String HP = et_telephone_number.getText().toString().trim();

        if (HP.isEmpty()) {
            ii_input_layout_telephone_number.setError("Nomer Telepon Kosong");
            requestFocus(et_telephone_number);
            return false;
        } else if (HP.length() < 10) {
            ii_input_layout_telephone_number.setError("Minimal 10 Angka dan Maksimal 13 Angka");
            requestFocus(et_telephone_number);
            return false;
        } else if (HP.length() > 13){
            ii_input_layout_telephone_number.setError("Minimal 10 Angka dan Maksimal 13 Angka");
            requestFocus(et_telephone_number);
            return false;
        } else {
            ii_input_layout_telephone_number.setErrorEnabled(false);
        }
        return true;
    }

    /**
     * The NIK is not trimmed, so spaces count toward its length. Fewer than 16 characters fails,
     * and no upper limit is checked here.
     */
    private boolean validateNik() {
        if (etNik.getText().toString().isEmpty()) {
            ii_input_layout_nik.setError("NIK KTP Kosong");
            requestFocus(etNik);
            return false;
        }
        else if(etNik.getText().toString().length()<16){
            ii_input_layout_nik.setError("NIK KTP Tidak boleh kurang dari 16 Digit");
            requestFocus(etNik);
            return false;
        }
        else {
            ii_input_layout_nik.setErrorEnabled(false);
        }
        return true;
    }

    /**
     * The lookaheads scan the whole string for at least one digit and one uppercase ASCII letter,
     * and ".{8,}" needs eight or more characters other than line breaks. "Rahasia1" matches, and
     * "rahasia1" fails for lack of a capital. The pattern is compiled again on every call.
     */
    public static boolean isValidPassword(final String password) {

        Pattern pattern;
        Matcher matcher;

        final String PASSWORD_PATTERN = "^(?=.*[0-9])(?=.*[A-Z]).{8,}$";

        pattern = Pattern.compile(PASSWORD_PATTERN);
        matcher = pattern.matcher(password);

        return matcher.matches();

    }

    /**
     * Matches strings built only from ASCII letters, digits, underscore, dot, question mark and
     * space. Because of the '*', an empty string also matches.
     */
    public static boolean isValidNickname(final String nickname) {
        Pattern pattern;
        Matcher matcher;

        final String NICKNAME_PATTERN = "[a-zA-Z0-9_.? ]*";

        pattern = Pattern.compile(NICKNAME_PATTERN);
        matcher = pattern.matcher(nickname);

        return matcher.matches();
    }

    /**
     * Only when the field actually takes focus is the window's soft input mode set to always
     * visible, so the keyboard shows for the correction.
     */
    private void requestFocus(View view) {
        if (view.requestFocus()){
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back opens MainActivity, then the key is still passed to default handling rather than
        // consumed.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            Intent a = new Intent(DaftarActivity.this, MainActivity.class);
            startActivity(a);
        }
        return super.onKeyDown(keyCode, event);
    }
}
