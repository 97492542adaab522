/*
 * Lets a user set a new password for the phone number received in the KirimTelephoneNumber extra.
 * onCreate warns when the device is offline, reads the extra or sends the user back to
 * LupaPasswordActivity, and then wires the update button. The button validates the new password
 * and then its confirmation, posts the password with the phone number to the update endpoint, and
 * opens LoginActivity when the reply contains "success". Both validators share isValidPassword and
 * requestFocus and write their errors onto the TextInputLayout wrappers.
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
import android.text.Editable;
import android.text.TextWatcher;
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

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class GantiPasswordActivity extends AppCompatActivity {
    final String LOG = GantiPasswordActivity.class.getSimpleName();

    EditText etPasswordLama;
    EditText etPasswordBaru;
    EditText etPasswordBaru2;
    Button btnUpdate;


    /**
     * These wrappers show the validation errors under etPasswordBaru and etPasswordBaru2; the
     * validators set and clear errors here, not on the EditTexts.
     */
    TextInputLayout input_layout_password_baru, input_layout_password_baru2;

    /**
     * Phone number that identifies the account, sent as txtUser; it stays null when the activity
     * starts without extras.
     */
    String getTelephoneNumber;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ganti_password);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // The offline dialog cannot be dismissed, and its only button finishes and restarts this
        // activity with the same intent, so the check repeats with the same extras. The setup
        // below still runs while the dialog is shown.
        if (ConnectivityHelper.isConnectedToNetwork(this) == false) {
            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
            alertDialogBuilder.setTitle("INFORMASI");
            alertDialogBuilder.setMessage("Periksa koneksi internet Anda dan coba lagi ?");
            alertDialogBuilder.setPositiveButton("COBA LAGI",
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            finish();
                            startActivity(getIntent());
                        }
                    });
            alertDialogBuilder.setCancelable(false);
            alertDialogBuilder.show();
        }

        Bundle bundle = getIntent().getExtras();
        // Without extras there is no phone number to update, so the user is sent back to the
        // password-recovery screen and this activity finishes.
        if (bundle != null) {
            getTelephoneNumber = (String) bundle.get("KirimTelephoneNumber");
        } else {
            Toast.makeText(this, "Gagal, Ganti Password", Toast.LENGTH_SHORT).show();
            Intent lupaPasswordIntent = new Intent(this, LupaPasswordActivity.class);
            startActivity(lupaPasswordIntent);
            finish();
        }

        input_layout_password_baru = (TextInputLayout) findViewById(R.id.input_layout_password_baru);
        input_layout_password_baru2 = (TextInputLayout) findViewById(R.id.input_layout_password_baru2);

        etPasswordBaru = (EditText) findViewById(R.id.etPasswordBaru);
        etPasswordBaru2 = (EditText) findViewById(R.id.etPasswordBaru2);

        btnUpdate = (Button) findViewById(R.id.btnUpdate);

        btnUpdate.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // The new password is checked before the confirmation, so an invalid password is
                // reported ahead of any mismatch. Each failing validator has already set its error
                // and focused its field before returning false.
                if (!validatePasswordBaru()) {
                    return;
                }

                if (!validatePasswordBaru2()) {
                    return;
                }

                // POST parameters: new password for the user's phone number
                HashMap<String, String> params = new HashMap<String, String>();
                params.put("txtPassword", etPasswordBaru.getText().toString());
                // txtPassword and txtUser carry the new password and phone number;
                // PostResponseAsyncTask sends them to the URL given to execute, and its reply
                // arrives in processFinish.
                params.put("txtUser", getTelephoneNumber);
                params.put("mobile", "android");

                new PostResponseAsyncTask(GantiPasswordActivity.this, params,
                        new AsyncResponse() {
                            @Override
                            public void processFinish(String result) {
                                Log.d(LOG,result);
                                // Any reply that contains the substring counts as success.
                                // LoginActivity is then started on top, and this screen is not
                                // finished.
                                if (result.contains("success")) {
                                    Toast.makeText(GantiPasswordActivity.this, "Berhasil, Ganti Password", Toast.LENGTH_SHORT).show();

                                    Intent intent = new Intent(GantiPasswordActivity.this, LoginActivity.class);
                                    startActivity(intent);

                                } else {
                                    Toast.makeText(GantiPasswordActivity.this, "Gagal", Toast.LENGTH_SHORT).show();
                                }

                            }
                        }).execute("https://api.example/ic/hope-android/update_password.php");
            }
        });
    }

    /**
     * Checks the trimmed new password in a fixed order (empty, shorter than 8, then no digit or no
     * uppercase letter) and shows only the first failing message. For example, "abcdefgh" passes
     * the length test but fails isValidPassword, while "Abcdefg1" passes all three and clears any
     * earlier error through setErrorEnabled(false).
     */
    private boolean validatePasswordBaru() {
        String str = etPasswordBaru.getText().toString().trim();

        if (str.isEmpty()) {
            input_layout_password_baru.setError("Password Kosong");
            requestFocus(etPasswordBaru);
            return false;
        }

        if (str.length() < 8) {
            input_layout_password_baru.setError("Password minimal 8 karakter");
            requestFocus(etPasswordBaru);
            return false;
        }

        if (!isValidPassword(str)) {
            input_layout_password_baru.setError("Password harus ada 1 angka , 1 huruf besar");
            requestFocus(etPasswordBaru);
            return false;
        }

        input_layout_password_baru.setErrorEnabled(false);

        return true;
    }

    private boolean validatePasswordBaru2() {
        String str = etPasswordBaru2.getText().toString().trim();

        // Equality is tested before emptiness. An empty confirmation next to a non-empty password
        // reports "Password tidak sama", while both fields empty reports "Password Kosong".
        if (!str.equals(etPasswordBaru.getText().toString().trim())) {
            input_layout_password_baru2.setError("Password tidak sama");
            requestFocus(etPasswordBaru2);
            return false;
        }

        if (str.isEmpty()) {
            input_layout_password_baru2.setError("Password Kosong");
            requestFocus(etPasswordBaru2);
            return false;
        }

        if (str.length() < 8) {
            input_layout_password_baru2.setError("Password minimal 8 karakter");
            requestFocus(etPasswordBaru2);
            return false;
        }

        if (!isValidPassword(str)) {
            input_layout_password_baru2.setError("Password harus ada 1 angka , 1 huruf besar");
            requestFocus(etPasswordBaru2);
            return false;
        }

        input_layout_password_baru2.setErrorEnabled(false);

        return true;
    }

    public static boolean isValidPassword(String password) {
        Pattern pattern;
        // The lookaheads require at least one digit 0-9 and one uppercase A-Z anywhere, and .{8,}
        // requires at least 8 characters with no line breaks; matches() applies this to the whole
        // string. "Password1" matches, and "password1" does not.
        final String PASSWORD_PATTERN_CUSTOM = "^(?=.*[0-9])(?=.*[A-Z]).{8,}$";
        Matcher matcher;
        pattern = Pattern.compile(PASSWORD_PATTERN_CUSTOM);
        matcher = pattern.matcher(password);
        return matcher.matches();
    }

    private class MyTextWatcher implements TextWatcher {

        private View view;

        private MyTextWatcher(View view) {
            this.view = view;
        }

        public void beforeTextChanged(CharSequence charSequence, int i, int i1,
                                      int i2) {
        }

        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
        }

        @Override
        public void afterTextChanged(Editable editable) {
            switch (view.getId()) {
                case R.id.etPasswordBaru:
                    validatePasswordBaru();
                    break;
            }
        }
    }

    private void requestFocus(View view) {
        // The soft keyboard is forced visible only when the view actually took focus.
        if (view.requestFocus()) {
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        }
    }

    private String md5(final String s) {
        try {
            // Create MD5 Hash
            MessageDigest digest = MessageDigest.getInstance("MD5");
            digest.reset();
            digest.update(s.getBytes());
            byte[] messageDigest = digest.digest();

            // Create Hex String
            int size = messageDigest.length;
            StringBuilder h = new StringBuilder(size << 1);
            for (int i = 0; i < size; i += 1) {
                h.append(Character.forDigit((messageDigest[i] & 0xF0) >> 4, 16));
                h.append(Character.forDigit(messageDigest[i] & 0x0F, 16));
            }
            return h.toString();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back starts LupaPasswordActivity, and the key event still goes on to the default
        // handling below.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            Intent lupaPasswordIntent = new Intent(this, LupaPasswordActivity.class);
            startActivity(lupaPasswordIntent);
        }

        return super.onKeyDown(keyCode, event);
    }


}
