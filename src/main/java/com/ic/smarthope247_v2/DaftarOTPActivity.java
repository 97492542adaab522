/*
 * Verifies an SMS one-time code for a sign-up started on an earlier screen, then registers the
 * user through a chain of HTTP calls. Name, password, phone number and NIK arrive as intent
 * extras; the phone number is sent with every request and also forms the account email as phone
 * plus "@mail.example". The request link asks the server to send a code and is then hidden for 60
 * seconds. OK validates the field, fetches the expected code with Volley and, on a match, runs
 * nested PostResponseAsyncTask callbacks: confirm the code, post customer details, post the
 * registration, run three check-then-insert requests for txtAplikasi codes 6, 1 and 2, and finally
 * store login values and open DaftarFotoActivity. Each step starts only from the previous step's
 * callback, and values from the customer-details response are kept in fields that the later
 * callbacks read.
 */
package com.ic.smarthope247_v2;

import android.app.ProgressDialog;
import android.content.Context;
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

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DaftarOTPActivity extends AppCompatActivity {
  /**
   * Shared state for the whole flow: getName, getPassword, getTelephoneNumber and getNik come from
   * the intent extras; otpsms is the code fetched from the server; status, virtual_account,
   * va_status, type and message are filled from the customer-details response and read later by
   * the nested registration callbacks.
   */
  String getTelephoneNumber, otpsms, va_status, virtual_account, type, message, today, status, getName, getPassword, getNik;
  Button btnOK;
  /**
   * pref and editor point at the private preferences file named by R.string.session; the flow
   * writes emaillogin and passwordlogin here only after registration succeeds.
   */
  SharedPreferences pref;
  SharedPreferences.Editor editor;
  EditText etValidasiOTPSms;
  TextView tvPesan, tvPesanOTP, tvRequestOTPSms, tvOTPSms;
  /**
   * Tag for every Log.d call here, equal to the simple class name "DaftarOTPActivity".
   */
  final String LOG = DaftarOTPActivity.class.getSimpleName();
  /**
   * Progress dialog for the Volley fetch in getDataSms; both the success path and the error path
   * dismiss it.
   */
  private ProgressDialog loadingsms;

  /**
   * Wraps etValidasiOTPSms so validateOTPSMS can show or clear an inline error under the field.
   */
  TextInputLayout input_layout_validasi_otp_sms;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_daftar_otp);
    // Locks the screen to portrait, so a rotation does not recreate the activity and drop the
    // running timers or requests.
    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
    setSupportActionBar(toolbar);
    getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    // With no network, shows a dialog that cannot be dismissed, so the only way out is the retry
    // button. The rest of onCreate still runs underneath the dialog.
    if (!ConnectivityHelper.isConnectedToNetwork(this)){
      AlertDialog.Builder builder=new AlertDialog.Builder(this);
      builder.setTitle("INFORMASI");
      builder.setMessage("Periksa koneksi internet Anda dan coba lagi ?");
      builder.setPositiveButton("COBA LAGI", new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialogInterface, int i) {
          // Retry closes this instance and starts a new one from the same intent, so the sign-up
          // extras are delivered again.
          finish();
          startActivity(getIntent());
        }
      });
      builder.setCancelable(false);
      builder.show();
    }
    // Opens the session preferences once; the same editor is reused by each success branch of the
    // flow.
    pref = getSharedPreferences(getString(R.string.session), Context.MODE_PRIVATE);
    editor = pref.edit();
    // The earlier sign-up screen must pass KirimName, KirimPassword, KirimTelephoneNumber and
    // KirimNik. Without any extras, the screen sends the user back to MainActivity.
    Bundle b = getIntent().getExtras();
    if (b != null) {
      getName = (String) b.get("KirimName");
      getPassword = (String) b.get("KirimPassword");
      getTelephoneNumber = (String) b.get("KirimTelephoneNumber");
      getNik = (String) b.get("KirimNik");
    }else {
      // Lets the user know the data is missing, starts MainActivity and finishes this screen.
      Toast.makeText(this, "Gagal,.Ke Halaman PID Daftar", Toast.LENGTH_SHORT).show();
      startActivity(new Intent(this, MainActivity.class));
      finish();
    }
    today = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss").format(new Date());

    input_layout_validasi_otp_sms=(TextInputLayout) findViewById(R.id.input_layout_validasi_otp_sms);
    etValidasiOTPSms = (EditText) findViewById(R.id.etValidasiOTPSms);

    tvPesan = (TextView) findViewById(R.id.tvPesan);
    tvPesanOTP = (TextView) findViewById(R.id.tvPesanOTP);
    // Shows the phone number the code was sent to and points the user to the request link if no
    // SMS arrived.
    tvPesanOTP.setText("Lihat Kode OTP di nomor telepon " + getTelephoneNumber + "\n Jika belum menerima Kode OTP, klik menu 'Minta OTP SMS'");

    tvOTPSms = (TextView) findViewById(R.id.tvOTPSms);
    tvRequestOTPSms = (TextView) findViewById(R.id.tvRequestOTPSms);
    // Asks the server to send a new SMS code to getTelephoneNumber. On success, it hides this link
    // for a minute so repeat requests are blocked.
    tvRequestOTPSms.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        // POST body: txtTelepon carries the phone number, and mobile is always "android".
        HashMap getPostOTPSms = new HashMap();
        getPostOTPSms.put("txtTelepon", getTelephoneNumber);
        getPostOTPSms.put("mobile", "android");

        PostResponseAsyncTask task = new PostResponseAsyncTask(DaftarOTPActivity.this, getPostOTPSms, new AsyncResponse() {
          @Override
          public void processFinish(String s) {
            Log.d(LOG, s);
            // Success is a plain substring test on the raw response text; the response is not
            // parsed as JSON.
            if (s.contains("success")) {
              // Counts down 60000 ms in 1000 ms ticks. While it runs, the request link is hidden
              // and the countdown label is shown; when it ends, both swap back.
              new CountDownTimer(60000, 1000) {
                @Override
                public void onTick(long millisUntilFinished) {
                  tvOTPSms.setVisibility(View.VISIBLE);
                  tvRequestOTPSms.setVisibility(View.GONE);
                  // Shows whole seconds left by integer division, for example 45300 ms left gives
                  // "Minta OTP SMS: 45".
                  tvOTPSms.setText("Minta OTP SMS: "+(millisUntilFinished / 1000));
                }

                @Override
                public void onFinish() {
                  // After 60 seconds the label disappears and the request link is offered again.
                  tvOTPSms.setVisibility(View.GONE);
                  tvRequestOTPSms.setVisibility(View.VISIBLE);
                }
              }.start();
            } else {
              // Any response without "success" reports a server problem and opens MainActivity on
              // top; this activity is not finished, so Back returns to it.
              Toast.makeText(DaftarOTPActivity.this, "Gagal, ada masalah pada server !", Toast.LENGTH_LONG).show();
              Intent intent = new Intent(DaftarOTPActivity.this, MainActivity.class);
              startActivity(intent);
            }

          }
        });
        // Runs the send-code request. The reply arrives in processFinish above, which starts
        // either the countdown or the fallback.
        task.execute("https://api.example/ic/hope-android/insert_user_otp_tahap_1_sms.php");

      }
    });

    btnOK = (Button) findViewById(R.id.btnOK);
    // OK runs a local check first, and the network fetch only starts when the typed code passes
    // that check.
    btnOK.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        // Stops here when validateOTPSMS has already put an error on the field.
        if (!validateOTPSMS()) {
          return;
        }
        getDataSms();
      }
    });

  }

  /**
   * Returns true only for a non-empty code without spaces, and sets or clears the inline error to
   * match.
   */
  private boolean validateOTPSMS() {
    // Trims before checking, so leading and trailing blanks are accepted and only inner spaces
    // fail; for example " 12 34 " becomes "12 34" and is rejected.
    String validasiOTPsms = etValidasiOTPSms.getText().toString().trim();
    // The space check comes first. An empty string contains no space, so it falls through to the
    // empty check below.
    if (validasiOTPsms.contains(" ")) {
      input_layout_validasi_otp_sms.setError("Tidak ada spasi yang diizinkan");
      return false;
    }
    // Only whitespace typed into the field becomes "" after trimming and is reported as empty.
    if (validasiOTPsms.isEmpty()) {
      input_layout_validasi_otp_sms.setError("Kode OTP SMS Kosong");
      return false;
    } else {
      // A valid value removes any earlier error, including the space error.
      input_layout_validasi_otp_sms.setErrorEnabled(false);
    }
    return true;
  }

  /**
   * Fetches the current server-side code for this phone number with a Volley GET and hands the
   * body to showJSONSms.
   */
  private void getDataSms() {
    // The dialog cannot be cancelled, which keeps the user from tapping OK again while the fetch
    // is pending; the callbacks below dismiss it.
    loadingsms = ProgressDialog.show(this, "Mohon tunggu", "......", false, false);
    // Uri.encode escapes the phone number for the query string, for example a leading "+" becomes
    // "%2B".
    String url = "https://api.example/ic/smartvillage-android/smartdesa/insert_user_otp_tahap_2_sms.php?telepon="+Uri.encode(getTelephoneNumber);
    // StringRequest without a method argument is a GET, and Volley calls both listeners on the
    // main thread, so they can touch views directly.
    StringRequest stringRequest = new StringRequest(url, new Response.Listener<String>() {
      @Override
      public void onResponse(String response) {
        // Dismisses the dialog before parsing, so it closes even if the parsing code fails.
        loadingsms.dismiss();
        showJSONSms(response);
      }
    }, new Response.ErrorListener() {
      @Override
      public void onErrorResponse(VolleyError error) {
        // On a network or HTTP error, it reports a server problem and opens MainActivity on top of
        // this screen.
        loadingsms.dismiss();
        Toast.makeText(DaftarOTPActivity.this, "Gagal, Terjadi masalah Server !", Toast.LENGTH_SHORT).show();
        Intent intent = new Intent(DaftarOTPActivity.this, MainActivity.class);
        startActivity(intent);
      }
    });
    // Queues the request on the app-wide Volley queue held by MySingleton, using the application
    // context.
    MySingleton.getInstance(getApplicationContext()).addToRequestQueue(stringRequest);
  }

  /**
   * Compares the fetched code with the typed one and, on a match, starts the registration chain;
   * on a mismatch it only shows a message.
   */
  private void showJSONSms(String response) {
    // Reset first, so a failed parse leaves otpsms as "" rather than a code from an earlier
    // attempt.
    otpsms = "";
    try {
      JSONObject jsonObject = new JSONObject(response);
      // Expects a body like {"result":[{"OTP":"..."}]}. A missing key, an empty array or invalid
      // JSON throws JSONException and leaves otpsms empty.
      JSONArray result = jsonObject.getJSONArray("result");
      JSONObject ChatVillageSmsOTP = result.getJSONObject(0);
      otpsms = ChatVillageSmsOTP.getString("OTP");
    } catch (JSONException e) {
      e.printStackTrace();
    }

    // Logs only whether a code was received, not its value.
    Log.d(LOG, "otpsms received: " + !otpsms.isEmpty());
    // Reads the field again at response time, not at tap time. An empty otpsms matches only if the
    // field is empty at this moment.
    if (otpsms.equals(etValidasiOTPSms.getText().toString().trim())) {
      tvPesan.setVisibility(View.VISIBLE);
      tvPesan.setText("Berhasil");

      /**
       * AKTIVASI OTP MEMBERITAHU KE TAHAP BERIKUTNYA
       */
      HashMap postDataOtp = new HashMap();
      // Sends the phone number and the typed code to confirm it. The "" + prefix turns the value
      // into a plain String.
      postDataOtp.put("txtTelepon", getTelephoneNumber);
      postDataOtp.put("txtOTP", "" + etValidasiOTPSms.getText().toString().trim());
      // The reply decides whether registration continues. Any response without "success" is shown
      // to the user as an expired code.
      PostResponseAsyncTask taskRequestOtp = new PostResponseAsyncTask(this, postDataOtp, new AsyncResponse() {
        @Override
        public void processFinish(String s) {
          Log.d(LOG, s);
          if (s.contains("success")) {
            HashMap postDataPositionUser = new HashMap();
            postDataPositionUser.put("CUSTOMER_NAME", getName);
            postDataPositionUser.put("CUSTOMER_EMAIL", getTelephoneNumber + "@mail.example");
            postDataPositionUser.put("CUSTOMER_PHONE", getTelephoneNumber);

            // The JSON reply is parsed here, and its "data" object fills the shared fields used by
            // every later branch.
            PostResponseAsyncTask taskPositionUser = new PostResponseAsyncTask(DaftarOTPActivity.this, postDataPositionUser, new AsyncResponse() {
              @Override
              public void processFinish(String s) {
                Log.d(LOG, "s :" + s);
                try {
                  JSONObject obj = new JSONObject(s);
                  // A reply without "data" leaves the shared fields unchanged and ends the flow
                  // with no message and no navigation.
                  if (obj.has("data")) {
                    JSONObject objData = obj.getJSONObject("data");
                    // optString with a "" default turns any missing key into an empty string. A
                    // reply with no status therefore takes the first branch below.
                    status = objData.optString("status", "");
                    virtual_account = objData.optString("virtual_account", "");
                    va_status = objData.optString("va_status", "");
                    type = objData.optString("type", "");
                    message = objData.optString("message", "");
                    Log.d(LOG, "message: " + message);

                    // Hides the "Berhasil" text now that the customer-details reply has arrived.
                    tvPesan.setVisibility(View.INVISIBLE);
                    // Three branches by status: anything other than "000" or "200", exactly "200",
                    // and the final else, which can only be "000". The first two do the same work,
                    // including the log post; the "000" branch skips the log post and navigates
                    // right after starting the access checks.
                    if (!status.equals("000") && !status.equals("200")) {
                      // Registration body: the phone number is sent both as txtNickName and as
                      // txtTelephoneNumber, along with name, password, NIK, the synthetic email
                      // and the fixed referral "HOPE".
                      HashMap postDataHope = new HashMap();
                      postDataHope.put("txtNickName", "" + getTelephoneNumber);
                      postDataHope.put("txtName", "" + getName);
                      postDataHope.put("txtPassword", "" + getPassword);
                      postDataHope.put("txtNik", "" + getNik);
                      postDataHope.put("txtEmailDaftar", getTelephoneNumber + "@mail.example");
                      postDataHope.put("txtTelephoneNumber", "" + getTelephoneNumber);
                      postDataHope.put("txtReferensi", "HOPE");
                      // Filled in this order from va_status, type and virtual_account, as parsed
                      // from the customer-details reply.
                      postDataHope.put("txtVaPermata", "" + va_status);
                      postDataHope.put("txtVaKoperasi", "" + type);
                      postDataHope.put("txtVaBni", "" + virtual_account);
                      postDataHope.put("mobile", "android");

                      // Posts the registration. Only a reply containing "success" goes on to the
                      // access requests and navigation; otherwise the user is asked to check their
                      // data.
                      PostResponseAsyncTask taskHope = new PostResponseAsyncTask(DaftarOTPActivity.this, postDataHope, new AsyncResponse() {
                        @Override
                        public void processFinish(String s) {
                          Log.d(LOG, s);
                          if (s.contains("success")) {

                          // Check body for txtAplikasi code 6, keyed by the synthetic email. The
                          // same check-then-insert pattern follows for codes 1 and 2.
                          HashMap postHakAksesHope = new HashMap();
                          postHakAksesHope.put("txtEmailHakAkses", getTelephoneNumber+"@mail.example");
                          postHakAksesHope.put("txtAplikasi", "6");

                          // If the check reply contains "success", the entry is only logged.
                          // Otherwise a second request inserts it with the same email and code,
                          // plus mobile "android".
                          PostResponseAsyncTask taskcekHakAksesHOPE = new PostResponseAsyncTask(DaftarOTPActivity.this, postHakAksesHope, new AsyncResponse() {
                            @Override
                            public void processFinish(String s) {
                              Log.d(LOG, s);
                              if (s.contains("success")) {
                                Log.d(LOG, "INDONESIAONE Ada");
                              }else {
                                HashMap postDataSHakAkses = new HashMap();
                                postDataSHakAkses.put("txtEmailHakAkses", getTelephoneNumber+"@mail.example");
                                postDataSHakAkses.put("txtAplikasi", "6");
                                postDataSHakAkses.put("mobile", "android");

                                PostResponseAsyncTask taskHakAkses = new PostResponseAsyncTask(DaftarOTPActivity.this, postDataSHakAkses, new AsyncResponse() {
                                  @Override
                                  public void processFinish(String s) {
                                    Log.d(LOG, s);
                                    if (s.contains("success")) {
                                      Log.d(LOG, "INDONESIAONE BERHASIL");
                                    }else {
                                      Log.d(LOG, "INDONESIAONE GAGAL");
                                    }
                                  }
                                });
                                // The insert outcome is only logged; neither result changes what
                                // the user sees.
                                taskHakAkses.execute("https://api.example/ic/smartvillage-android/smartdesa/insert_hakakses_v2.php");
                              }
                            }
                          });
                          // The checks for codes 6, 1 and 2 and the log post below are started one
                          // after another without waiting on each other, so their replies can
                          // arrive in any order.
                          taskcekHakAksesHOPE.execute("https://api.example/ic/smartvillage-android/smartdesa/cekhakakses_v2.php");

                          // Same check-then-insert as above, for txtAplikasi code 1.
                          HashMap postHakAksesDesa = new HashMap();
                          postHakAksesDesa.put("txtEmailHakAkses", getTelephoneNumber+"@mail.example");
                          postHakAksesDesa.put("txtAplikasi", "1");

                          PostResponseAsyncTask taskSmartdesa = new PostResponseAsyncTask(DaftarOTPActivity.this, postHakAksesDesa, new AsyncResponse() {
                            @Override
                            public void processFinish(String s) {
                              Log.d(LOG, s);
                              if (s.contains("success")) {
                                Log.d(LOG, "SMARTDESA Ada");
                              }else {
                                HashMap postDataSHakAkses = new HashMap();
                                postDataSHakAkses.put("txtEmailHakAkses", getTelephoneNumber+"@mail.example");
                                postDataSHakAkses.put("txtAplikasi", "1");
                                postDataSHakAkses.put("mobile", "android");

                                PostResponseAsyncTask taskHakAkses = new PostResponseAsyncTask(DaftarOTPActivity.this, postDataSHakAkses, new AsyncResponse() {
                                  @Override
                                  public void processFinish(String s) {
                                    Log.d(LOG, s);
                                    if (s.contains("success")) {
                                      Log.d(LOG, "SMARTDESA BERHASIL");
                                    }else {
                                      Log.d(LOG, "SMARTDESA GAGAL");
                                    }
                                  }
                                });
                                taskHakAkses.execute("https://api.example/ic/smartvillage-android/smartdesa/insert_hakakses_v2.php");
                              }
                            }
                          });
                          taskSmartdesa.execute("https://api.example/ic/smartvillage-android/smartdesa/cekhakakses_v2.php");

                          // Same check-then-insert again, for txtAplikasi code 2; its log lines
                          // reuse the code-1 wording.
                          HashMap postventuscekhakakses = new HashMap();
                          postventuscekhakakses.put("txtEmailHakAkses", getTelephoneNumber+"@mail.example");
                          postventuscekhakakses.put("txtAplikasi", "2");

                          PostResponseAsyncTask taskventus = new PostResponseAsyncTask(DaftarOTPActivity.this, postventuscekhakakses, new AsyncResponse() {
                            @Override
                            public void processFinish(String s) {
                              Log.d(LOG, s);
                              if (s.contains("success")) {
                                Log.d(LOG, "SMARTDESA Ada");
                              }else {
                                HashMap postDataSHakAkses = new HashMap();
                                postDataSHakAkses.put("txtEmailHakAkses", getTelephoneNumber+"@mail.example");
                                postDataSHakAkses.put("txtAplikasi", "2");
                                postDataSHakAkses.put("mobile", "android");

                                PostResponseAsyncTask taskHakAkses = new PostResponseAsyncTask(DaftarOTPActivity.this, postDataSHakAkses, new AsyncResponse() {
                                  @Override
                                  public void processFinish(String s) {
                                    Log.d(LOG, s);
                                    if (s.contains("success")) {
                                      Log.d(LOG, "SMARTDESA BERHASIL");
                                    }else {
                                      Log.d(LOG, "SMARTDESA GAGAL");
                                    }
                                  }
                                });
                                taskHakAkses.execute("https://api.example/ic/smartvillage-android/smartdesa/insert_hakakses_v2.php");
                              }
                            }
                          });
                          taskventus.execute("https://api.example/ic/smartvillage-android/smartdesa/cekhakakses_v2.php");

                          // Log record with the name, phone number, synthetic email and "Error: "
                          // plus the message from the customer-details reply, posted in the
                          // branches where status is not "000".
                          HashMap postDataLog = new HashMap();
                          postDataLog.put("txtNama", "" + getName);
                          postDataLog.put("txtTelepon", "" + getTelephoneNumber);
                          postDataLog.put("txtEmail", getTelephoneNumber + "@mail.example");
                          postDataLog.put("txtPesan", "Error: " + message);
                          postDataLog.put("mobile", "android");

                          // Navigation waits for this log request. Whatever its reply says, the
                          // success toast, the move to DaftarFotoActivity and the saved login all
                          // follow.
                          PostResponseAsyncTask task = new PostResponseAsyncTask(DaftarOTPActivity.this, postDataLog, new AsyncResponse() {
                            @Override
                            public void processFinish(String s) {
                              Log.d(LOG, s);
                              // The text says the ID is still being registered, which differs from
                              // the plain "Daftar Berhasil" used in the "000" branch.
                              Toast.makeText(DaftarOTPActivity.this, "Daftar Berhasil,\nID Anda dalam proses registrasi", Toast.LENGTH_SHORT).show();
                              Intent intent = new Intent(DaftarOTPActivity.this, DaftarFotoActivity.class);
                              startActivity(intent);
                              // Stores the synthetic email and the password under emaillogin and
                              // passwordlogin. apply() writes to disk in the background, and this
                              // activity stays on the back stack.
                              editor.putString("emaillogin", getTelephoneNumber + "@mail.example");
                              editor.putString("passwordlogin", "" + getPassword);
                              editor.apply();
                            }
                          });
                          task.execute("https://api.example/ic/smartvillage-android/smartdesa/insert_log_daftar_gagal.php");
                          } else {
                            // The registration reply lacked "success". The user stays on this
                            // screen, and no preferences are written.
                            Toast.makeText(DaftarOTPActivity.this, "Gagal, Daftar. Periksa kembali data anda !", Toast.LENGTH_SHORT).show();
                          }
                        }
                      });
                      taskHope.execute("https://api.example/ic/hope-android/insert_user_hope.php");

                    } else if(status.equals("200")) {
                      // Same registration body as in the first branch.
                      HashMap postDataHope = new HashMap();
                      postDataHope.put("txtNickName", "" + getTelephoneNumber);
                      postDataHope.put("txtName", "" + getName);
                      postDataHope.put("txtPassword", "" + getPassword);
                      postDataHope.put("txtNik", "" + getNik);
                      postDataHope.put("txtEmailDaftar", getTelephoneNumber + "@mail.example");
                      postDataHope.put("txtTelephoneNumber", "" + getTelephoneNumber);
                      postDataHope.put("txtReferensi", "HOPE");
                      postDataHope.put("txtVaPermata", "" + va_status);
                      postDataHope.put("txtVaKoperasi", "" + type);
                      postDataHope.put("txtVaBni", "" + virtual_account);
                      postDataHope.put("mobile", "android");

                      // Same handling as in the first branch: on "success", start the three access
                      // checks, post the log, and navigate once the log reply arrives.
                      PostResponseAsyncTask taskHope = new PostResponseAsyncTask(DaftarOTPActivity.this, postDataHope, new AsyncResponse() {
                        @Override
                        public void processFinish(String s) {
                          Log.d(LOG, s);
                          if (s.contains("success")) {

                          HashMap postHakAksesHope = new HashMap();
                          postHakAksesHope.put("txtEmailHakAkses", getTelephoneNumber+"@mail.example");
                          postHakAksesHope.put("txtAplikasi", "6");

                          PostResponseAsyncTask taskcekHakAksesHOPE = new PostResponseAsyncTask(DaftarOTPActivity.this, postHakAksesHope, new AsyncResponse() {
                            @Override
                            public void processFinish(String s) {
                              Log.d(LOG, s);
                              if (s.contains("success")) {
                                Log.d(LOG, "INDONESIAONE Ada");
                              }else {
                                HashMap postDataSHakAkses = new HashMap();
                                postDataSHakAkses.put("txtEmailHakAkses", getTelephoneNumber+"@mail.example");
                                postDataSHakAkses.put("txtAplikasi", "6");
                                postDataSHakAkses.put("mobile", "android");

                                PostResponseAsyncTask taskHakAkses = new PostResponseAsyncTask(DaftarOTPActivity.this, postDataSHakAkses, new AsyncResponse() {
                                  @Override
                                  public void processFinish(String s) {
                                    Log.d(LOG, s);
                                    if (s.contains("success")) {
                                      Log.d(LOG, "INDONESIAONE BERHASIL");
                                    }else {
                                      Log.d(LOG, "INDONESIAONE GAGAL");
                                    }
                                  }
                                });
                                taskHakAkses.execute("https://api.example/ic/smartvillage-android/smartdesa/insert_hakakses_v2.php");
                              }
                            }
                          });
                          taskcekHakAksesHOPE.execute("https://api.example/ic/smartvillage-android/smartdesa/cekhakakses_v2.php");

                          HashMap postDeshakakses = new HashMap();
                          postDeshakakses.put("txtEmailHakAkses", getTelephoneNumber+"@mail.example");
                          postDeshakakses.put("txtAplikasi", "1");

                          PostResponseAsyncTask taskDesa = new PostResponseAsyncTask(DaftarOTPActivity.this, postDeshakakses, new AsyncResponse() {
                            @Override
                            public void processFinish(String s) {
                              Log.d(LOG, s);
                              if (s.contains("success")) {
                                Log.d(LOG, "SMARTDESA Ada");
                              }else {
                                HashMap postDataSHakAkses = new HashMap();
                                postDataSHakAkses.put("txtEmailHakAkses", getTelephoneNumber+"@mail.example");
                                postDataSHakAkses.put("txtAplikasi", "1");
                                postDataSHakAkses.put("mobile", "android");

                                PostResponseAsyncTask taskHakAkses = new PostResponseAsyncTask(DaftarOTPActivity.this, postDataSHakAkses, new AsyncResponse() {
                                  @Override
                                  public void processFinish(String s) {
                                    Log.d(LOG, s);
                                    if (s.contains("success")) {
                                      Log.d(LOG, "SMARTDESA BERHASIL");
                                    }else {
                                      Log.d(LOG, "SMARTDESA GAGAL");
                                    }
                                  }
                                });
                                taskHakAkses.execute("https://api.example/ic/smartvillage-android/smartdesa/insert_hakakses_v2.php");
                              }
                            }
                          });
                          taskDesa.execute("https://api.example/ic/smartvillage-android/smartdesa/cekhakakses_v2.php");

                          HashMap postventuscekhakakses = new HashMap();
                          postventuscekhakakses.put("txtEmailHakAkses", getTelephoneNumber+"@mail.example");
                          postventuscekhakakses.put("txtAplikasi", "2");

                          PostResponseAsyncTask taskventus = new PostResponseAsyncTask(DaftarOTPActivity.this, postventuscekhakakses, new AsyncResponse() {
                            @Override
                            public void processFinish(String s) {
                              Log.d(LOG, s);
                              if (s.contains("success")) {
                                Log.d(LOG, "SMARTDESA Ada");
                              }else {
                                HashMap postDataSHakAkses = new HashMap();
                                postDataSHakAkses.put("txtEmailHakAkses", getTelephoneNumber+"@mail.example");
                                postDataSHakAkses.put("txtAplikasi", "2");
                                postDataSHakAkses.put("mobile", "android");

                                PostResponseAsyncTask taskHakAkses = new PostResponseAsyncTask(DaftarOTPActivity.this, postDataSHakAkses, new AsyncResponse() {
                                  @Override
                                  public void processFinish(String s) {
                                    Log.d(LOG, s);
                                    if (s.contains("success")) {
                                      Log.d(LOG, "SMARTDESA BERHASIL");
                                    }else {
                                      Log.d(LOG, "SMARTDESA GAGAL");
                                    }
                                  }
                                });
                                taskHakAkses.execute("https://api.example/ic/smartvillage-android/smartdesa/insert_hakakses_v2.php");
                              }
                            }
                          });
                          taskventus.execute("https://api.example/ic/smartvillage-android/smartdesa/cekhakakses_v2.php");

                          // Log post for the "200" branch, with the same fields as in the first
                          // branch.
                          HashMap postDataLog = new HashMap();
                          postDataLog.put("txtNama", "" + getName);
                          postDataLog.put("txtTelepon", "" + getTelephoneNumber);
                          postDataLog.put("txtEmail", getTelephoneNumber + "@mail.example");
                          postDataLog.put("txtPesan", "Error: " + message);
                          postDataLog.put("mobile", "android");

                          PostResponseAsyncTask task = new PostResponseAsyncTask(DaftarOTPActivity.this, postDataLog, new AsyncResponse() {
                            @Override
                            public void processFinish(String s) {
                              Log.d(LOG, s);
                              Toast.makeText(DaftarOTPActivity.this, "Daftar Berhasil,\nID Anda dalam proses registrasi", Toast.LENGTH_SHORT).show();
                              Intent intent = new Intent(DaftarOTPActivity.this, DaftarFotoActivity.class);
                              startActivity(intent);
                              editor.putString("emaillogin", getTelephoneNumber + "@mail.example");
                              editor.putString("passwordlogin", "" + getPassword);
                              editor.apply();
                            }
                          });
                          task.execute("https://api.example/ic/smartvillage-android/smartdesa/insert_log_daftar_gagal.php");
                          } else {
                            Toast.makeText(DaftarOTPActivity.this, "Gagal, Daftar. Periksa kembali data anda !", Toast.LENGTH_SHORT).show();
                          }
                        }
                      });
                      taskHope.execute("https://api.example/ic/hope-android/insert_user_hope.php");

                    } else {
                      // Reached only when status is "000". It registers the same body but skips
                      // the log post.
                      HashMap postDataHope = new HashMap();
                      postDataHope.put("txtNickName", "" + getTelephoneNumber);
                      postDataHope.put("txtName", "" + getName);
                      postDataHope.put("txtPassword", "" + getPassword);
                      postDataHope.put("txtNik", "" + getNik);
                      postDataHope.put("txtEmailDaftar", getTelephoneNumber + "@mail.example");
                      postDataHope.put("txtTelephoneNumber", "" + getTelephoneNumber);
                      postDataHope.put("txtReferensi", "HOPE");
                      postDataHope.put("txtVaPermata", "" + va_status);
                      postDataHope.put("txtVaKoperasi", "" + type);
                      postDataHope.put("txtVaBni", "" + virtual_account);
                      postDataHope.put("mobile", "android");

                      // On "success", starts the three access checks and then navigates straight
                      // away, without waiting for their replies.
                      PostResponseAsyncTask taskHope = new PostResponseAsyncTask(DaftarOTPActivity.this, postDataHope, new AsyncResponse() {
                        @Override
                        public void processFinish(String s) {
                          Log.d(LOG, s);
                          if (s.contains("success")) {

                          HashMap postHakAksesHope = new HashMap();
                          postHakAksesHope.put("txtEmailHakAkses", getTelephoneNumber+"@mail.example");
                          postHakAksesHope.put("txtAplikasi", "6");

                          PostResponseAsyncTask taskcekHakAksesHOPE = new PostResponseAsyncTask(DaftarOTPActivity.this, postHakAksesHope, new AsyncResponse() {
                            @Override
                            public void processFinish(String s) {
                              Log.d(LOG, s);
                              if (s.contains("success")) {
                                Log.d(LOG, "INDONESIAONE Ada");
                              }else {
                                HashMap postDataSHakAkses = new HashMap();
                                postDataSHakAkses.put("txtEmailHakAkses", getTelephoneNumber+"@mail.example");
                                postDataSHakAkses.put("txtAplikasi", "6");
                                postDataSHakAkses.put("mobile", "android");

                                PostResponseAsyncTask taskHakAkses = new PostResponseAsyncTask(DaftarOTPActivity.this, postDataSHakAkses, new AsyncResponse() {
                                  @Override
                                  public void processFinish(String s) {
                                    Log.d(LOG, s);
                                    if (s.contains("success")) {
                                      Log.d(LOG, "INDONESIAONE BERHASIL");
                                    }else {
                                      Log.d(LOG, "INDONESIAONE GAGAL");
                                    }
                                  }
                                });
                                taskHakAkses.execute("https://api.example/ic/smartvillage-android/smartdesa/insert_hakakses_v2.php");
                              }
                            }
                          });
                          taskcekHakAksesHOPE.execute("https://api.example/ic/smartvillage-android/smartdesa/cekhakakses_v2.php");

                          HashMap postDeshakakses = new HashMap();
                          postDeshakakses.put("txtEmailHakAkses", getTelephoneNumber+"@mail.example");
                          postDeshakakses.put("txtAplikasi", "1");

                          PostResponseAsyncTask taskDesa = new PostResponseAsyncTask(DaftarOTPActivity.this, postDeshakakses, new AsyncResponse() {
                            @Override
                            public void processFinish(String s) {
                              Log.d(LOG, s);
                              if (s.contains("success")) {
                                Log.d(LOG, "SMARTDESA Ada");
                              }else {
                                HashMap postDataSHakAkses = new HashMap();
                                postDataSHakAkses.put("txtEmailHakAkses", getTelephoneNumber+"@mail.example");
                                postDataSHakAkses.put("txtAplikasi", "1");
                                postDataSHakAkses.put("mobile", "android");

                                PostResponseAsyncTask taskHakAkses = new PostResponseAsyncTask(DaftarOTPActivity.this, postDataSHakAkses, new AsyncResponse() {
                                  @Override
                                  public void processFinish(String s) {
                                    Log.d(LOG, s);
                                    if (s.contains("success")) {
                                      Log.d(LOG, "SMARTDESA BERHASIL");
                                    }else {
                                      Log.d(LOG, "SMARTDESA GAGAL");
                                    }
                                  }
                                });
                                taskHakAkses.execute("https://api.example/ic/smartvillage-android/smartdesa/insert_hakakses_v2.php");
                              }
                            }
                          });
                          taskDesa.execute("https://api.example/ic/smartvillage-android/smartdesa/cekhakakses_v2.php");

                          HashMap postventuscekhakakses = new HashMap();
                          postventuscekhakakses.put("txtEmailHakAkses", getTelephoneNumber+"@mail.example");
                          postventuscekhakakses.put("txtAplikasi", "2");

                          PostResponseAsyncTask taskventus = new PostResponseAsyncTask(DaftarOTPActivity.this, postventuscekhakakses, new AsyncResponse() {
                            @Override
                            public void processFinish(String s) {
                              Log.d(LOG, s);
                              if (s.contains("success")) {
                                Log.d(LOG, "SMARTDESA Ada");
                              }else {
                                HashMap postDataSHakAkses = new HashMap();
                                postDataSHakAkses.put("txtEmailHakAkses", getTelephoneNumber+"@mail.example");
                                postDataSHakAkses.put("txtAplikasi", "2");
                                postDataSHakAkses.put("mobile", "android");

                                PostResponseAsyncTask taskHakAkses = new PostResponseAsyncTask(DaftarOTPActivity.this, postDataSHakAkses, new AsyncResponse() {
                                  @Override
                                  public void processFinish(String s) {
                                    Log.d(LOG, s);
                                    if (s.contains("success")) {
                                      Log.d(LOG, "SMARTDESA BERHASIL");
                                    }else {
                                      Log.d(LOG, "SMARTDESA GAGAL");
                                    }
                                  }
                                });
                                taskHakAkses.execute("https://api.example/ic/smartvillage-android/smartdesa/insert_hakakses_v2.php");
                              }
                            }
                          });
                          taskventus.execute("https://api.example/ic/smartvillage-android/smartdesa/cekhakakses_v2.php");

                          // Navigation here does not wait for any access check reply; those
                          // callbacks may still run after DaftarFotoActivity opens.
                          Toast.makeText(DaftarOTPActivity.this, "Daftar Berhasil", Toast.LENGTH_SHORT).show();
                          Intent intent = new Intent(DaftarOTPActivity.this, DaftarFotoActivity.class);
                          startActivity(intent);
                          // Saves the same two login values as the other branches once
                          // registration succeeds.
                          editor.putString("emaillogin", getTelephoneNumber + "@mail.example");
                          editor.putString("passwordlogin", "" + getPassword);
                          editor.apply();
                          } else {
                            // Registration rejected in the "000" branch as well: a toast only,
                            // with no navigation and no stored login.
                            Toast.makeText(DaftarOTPActivity.this, "Gagal, Daftar. Periksa kembali data anda !", Toast.LENGTH_SHORT).show();
                          }
                        }
                      });
                      taskHope.execute("https://api.example/ic/hope-android/insert_user_hope.php");

                    }
                  }
                } catch (JSONException e) {
                  // Thrown when the customer-details reply is not valid JSON or "data" is not an
                  // object; the user gets a server-error toast and stays on this screen.
                  e.printStackTrace();
                  Toast.makeText(DaftarOTPActivity.this, "Gagal, Terjadi masalah Server !", Toast.LENGTH_SHORT).show();
                }
              }
            });
            // Posts the customer details to the second host. The branch taken above depends on its
            // reply.
            taskPositionUser.execute("https://va.example/STBC/api/createva3/BANSIU");

          } else {
            // The confirm step did not return "success". The user is told the code has expired and
            // is pointed back to the request link.
            Toast.makeText(DaftarOTPActivity.this, "OTP SMS, sudah lewati batas waktu pemakaian !\nklik Minta OTP SMS", Toast.LENGTH_LONG).show();
          }
        }
      });
      // Starts the confirm request, the first link in the nested chain above.
      taskRequestOtp.execute("https://api.example/ic/smartvillage-android/smartdesa/insert_user_otp_tahap_3_sms.php");


    } else {
      // Mismatch between the typed code and the fetched code: a message only, and no request is
      // sent.
      tvPesan.setVisibility(View.VISIBLE);
      tvPesan.setText("Kode OTP SMS Terbaru tidak cocok");
      // Leaves OK enabled so the user can type another code and try again.
      btnOK.setEnabled(true);
    }
  }

  /**
   * Intercepts Back to reopen the sign-up form instead of simply returning to the previous screen.
   */
  @Override
  public boolean onKeyDown(int keyCode, KeyEvent event) {
    if (keyCode == KeyEvent.KEYCODE_BACK) {
      // Starts a new DaftarActivity. The form comes up empty unless that activity restores its own
      // state.
      startActivity(new Intent(this, DaftarActivity.class));
    }
    // Still hands the key to the default handling, so Back also closes this screen after
    // DaftarActivity is started.
    return super.onKeyDown(keyCode, event);
  }
}
