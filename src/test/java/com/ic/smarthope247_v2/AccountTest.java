/*
 * Drives the account screens through Robolectric: login, registration with OTP and photo, and
 * forgotten password with OTP and new password. Each test clicks through real activities, waits
 * with TestSupport for the app's asynchronous responses, and checks started intents, extras,
 * toasts and form errors. The helper open builds an activity from an intent and runs it to
 * resumed. next consumes the oldest started intent and checks its target class. submit taps a
 * button, idles the main looper and reads a TextInputLayout error. Registrations use
 * TestSupport.newPhone numbers, while ADMIN_PHONE stands for an account that already exists.
 */
package com.ic.smarthope247_v2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Looper;
import android.support.design.widget.TextInputLayout;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Registration with profile photo, the forgotten password, and the rules of their forms and of the login. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AccountTest {

    @Test
    public void registerWithPhotoThenLogInAndSeeProfile() throws Exception {
        // register consumes the intent for DaftarFotoActivity without opening it, so the photo
        // screen is started fresh here.
        String phone = TestSupport.newPhone();
        register("Siti Aminah", phone, "Rahasia123");

        DaftarFotoActivity foto = Robolectric.setupActivity(DaftarFotoActivity.class);
        foto.findViewById(R.id.btnLanjut).performClick();
        DaftarFoto2Activity foto2 = open(DaftarFoto2Activity.class, next(foto, DaftarFoto2Activity.class));
        // First run: the photo step asks for its permissions and works once they are granted.
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadowOf(foto2).getNextStartedActivity().getAction());
        ShadowActivity.PermissionsRequest asked = shadowOf(foto2).getLastRequestedPermission();
        // Three results of -1 (PERMISSION_DENIED) refuse all three permissions; the assert after
        // it checks that no new request was made.
        foto2.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[] {-1, -1, -1});
        assertSame(asked, shadowOf(foto2).getLastRequestedPermission()); // refused for good: not asked again
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(asked.requestedPermissions);
        // The zero-filled array reports PERMISSION_GRANTED (0) for every permission, matching the
        // grant just made on the shadow application.
        foto2.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[asked.requestedPermissions.length]);
        foto2.findViewById(R.id.ivFoto).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btnGaleri).performClick();
        // pick keeps the for-result record whose request code receiveResult needs; the next line
        // reads the same start from the plain started-activity queue to check its action.
        ShadowActivity.IntentForResult pick = shadowOf(foto2).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, shadowOf(foto2).getNextStartedActivity().getAction());
        // The result carries a file URI to the image TestSupport.photo provides, in the form a
        // gallery returns.
        shadowOf(foto2).receiveResult(pick.intent, Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(TestSupport.photo(foto2))));
        foto2.findViewById(R.id.btnKirim).performClick();
        // Sending the photo completes asynchronously; waitForStart blocks until the next screen is
        // started, so next() has an intent to read.
        TestSupport.waitForStart(foto2);
        DaftarFoto3Activity foto3 = open(DaftarFoto3Activity.class, next(foto2, DaftarFoto3Activity.class));
        foto3.findViewById(R.id.btnLogin).performClick();
        next(foto3, LoginActivity.class);

        TestSupport.login(phone, "Rahasia123");
        ProfilActivity profil = Robolectric.setupActivity(ProfilActivity.class);
        // The name was typed in mixed case and comes back upper-cased, consistent with the
        // KirimName extra checked in register.
        assertEquals("SITI AMINAH", text(profil, R.id.txtNama));
        assertEquals(phone, text(profil, R.id.txtTelepon));
        // Only checks that some photo URL is stored, not its value.
        assertFalse("photo URL in the session", session().getString("image", "").isEmpty());
    }

    @Test
    public void cameraPhotoLoadsWhenPhotoStepWasRecreatedMeanwhile() throws Exception {
        // Granting up front keeps the photo step from asking for permissions, so the camera
        // request can be made at once.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
        ActivityController<DaftarFoto2Activity> screen = Robolectric.buildActivity(DaftarFoto2Activity.class).setup();
        DaftarFoto2Activity foto2 = screen.get();
        // shot is the for-result record of the camera request, and it is delivered below to a
        // different instance than the one that made it.
        ShadowActivity.IntentForResult shot = TestSupport.shoot(foto2, foto2.cameraPhoto);
        // recreate destroys and rebuilds the activity as a configuration change does, so only
        // state saved across recreation survives.
        screen.recreate();
        // With null data the result carries nothing but its code, so the photo must be found
        // without the result intent.
        shadowOf(screen.get()).receiveResult(shot.intent, Activity.RESULT_OK, null);
        assertEquals("Upload-Foto-Profil\u2713", text(screen.get(), R.id.tvUploadFoto));
    }

    @Test
    public void forgottenPasswordSetsNewPassword() throws Exception {
        String phone = TestSupport.newPhone();
        register("Lupa Sandi", phone, "Rahasia123");

        LoginActivity login = Robolectric.setupActivity(LoginActivity.class);
        login.findViewById(R.id.txtLupaPassword).performClick();
        LupaPasswordActivity lupa = open(LupaPasswordActivity.class, next(login, LupaPasswordActivity.class));
        // On this screen the etEmail field takes the phone number.
        type(lupa, R.id.etEmail, phone);
        lupa.findViewById(R.id.btnOK).performClick();
        TestSupport.waitForStart(lupa);
        Intent toOtp = next(lupa, LupaPasswordOtpActivity.class);
        // The failure test below supplies this same extra key by hand to open the OTP and
        // new-password screens directly.
        assertEquals(phone, toOtp.getStringExtra("KirimTelephoneNumber"));

        LupaPasswordOtpActivity otp = open(LupaPasswordOtpActivity.class, toOtp);
        // TestSupport.sms(phone) supplies the code that was sent to that number.
        type(otp, R.id.etValidasiOTPSms, TestSupport.sms(phone));
        otp.findViewById(R.id.btnOK).performClick();
        TestSupport.waitForStart(otp);
        GantiPasswordActivity ganti = open(GantiPasswordActivity.class, next(otp, GantiPasswordActivity.class));
        type(ganti, R.id.etPasswordBaru, "SandiBaru77");
        type(ganti, R.id.etPasswordBaru2, "SandiBaru77");
        ganti.findViewById(R.id.btnUpdate).performClick();
        TestSupport.waitForStart(ganti);
        next(ganti, LoginActivity.class);

        // Success is left to TestSupport.login with the new password; no assert follows here.
        TestSupport.login(phone, "SandiBaru77");
    }

    @Test
    public void registrationFormRefusesBadInputAndTakenNumber() {
        LoginActivity login = Robolectric.setupActivity(LoginActivity.class);
        login.findViewById(R.id.txtDaftar).performClick();
        DaftarActivity d = open(DaftarActivity.class, next(login, DaftarActivity.class));

        // The form reports one field at a time, in the order name, password, confirmation, phone,
        // NIK. Each step fixes the field just reported so the next rule can be reached.
        assertEquals("Nama Kosong", submit(d, R.id.input_layout_name_register));
        type(d, R.id.etNameRegister, "Budi");
        assertEquals("Password Kosong", submit(d, R.id.input_layout_password));
        type(d, R.id.etPassword, "Ab1");
        // "Ab1" has 3 characters, below the minimum of 8.
        assertEquals("Password minimal 8 karakter", submit(d, R.id.input_layout_password));
        type(d, R.id.etPassword, "rahasia123");
        // "rahasia123" has digits but no capital letter, and "RahasiaKu" below has a capital but
        // no digit; both get the same message.
        assertEquals("Password harus ada 1 angka , 1 huruf besar", submit(d, R.id.input_layout_password));
        type(d, R.id.etPassword, "RahasiaKu");
        assertEquals("Password harus ada 1 angka , 1 huruf besar", submit(d, R.id.input_layout_password));
        type(d, R.id.etPassword, "Rahasia123");
        type(d, R.id.etPassword2, "Rahasia124");
        assertEquals("Password tidak sama", submit(d, R.id.input_layout_password2));
        type(d, R.id.etPassword2, "Rahasia123");
        // "081234567" has 9 digits and "08123456789012" has 14, one on each side of the 10 to 13
        // range.
        type(d, R.id.etTelephoneNumberRegister, "081234567");
        assertEquals("Minimal 10 Angka dan Maksimal 13 Angka", submit(d, R.id.input_layout_telephone_register));
        type(d, R.id.etTelephoneNumberRegister, "08123456789012");
        assertEquals("Minimal 10 Angka dan Maksimal 13 Angka", submit(d, R.id.input_layout_telephone_register));
        type(d, R.id.etTelephoneNumberRegister, TestSupport.newPhone());
        // Fifteen digits, one short of the 16 the NIK needs.
        type(d, R.id.etNik, "123456789012345");
        assertEquals("NIK KTP Tidak boleh kurang dari 16 Digit", submit(d, R.id.input_layout_nik));
        // No toast and no started screen: local validation stops the form before any request goes
        // out.
        assertNull(ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(d).getNextStartedActivity());

        type(d, R.id.etNik, "3201234567890123");
        // With every field valid, ADMIN_PHONE is refused by the server as an existing number;
        // startsWith allows text after the fixed prefix.
        type(d, R.id.etTelephoneNumberRegister, TestSupport.ADMIN_PHONE);
        d.findViewById(R.id.etDaftar).performClick();
        // The refusal arrives asynchronously, so waitFor polls until a toast exists.
        TestSupport.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Nomor Handphone sudah dipakai"));
        assertNull(shadowOf(d).getNextStartedActivity());
    }

    @Test
    public void forgottenPasswordScreensRefuseUnknownNumberBadOtpAndMismatch() throws Exception {
        // A number from newPhone that was never registered, so the lookup fails.
        String phone = TestSupport.newPhone();
        LupaPasswordActivity lupa = Robolectric.setupActivity(LupaPasswordActivity.class);
        type(lupa, R.id.etEmail, phone);
        lupa.findViewById(R.id.btnOK).performClick();
        TestSupport.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("Nomor Handphone tidak ditemukan !", ShadowToast.getTextOfLatestToast());

        LupaPasswordOtpActivity otp = open(LupaPasswordOtpActivity.class,
                new Intent(lupa, LupaPasswordOtpActivity.class).putExtra("KirimTelephoneNumber", phone));
        assertEquals("Kode OTP SMS Kosong", submit(otp, R.id.input_layout_validasi_otp_sms, R.id.btnOK));
        // "12 3456" trips the no-spaces rule before any request is made.
        type(otp, R.id.etValidasiOTPSms, "12 3456");
        assertEquals("Tidak ada spasi yang diizinkan", submit(otp, R.id.input_layout_validasi_otp_sms, R.id.btnOK));
        // Requesting a new code; tvOTPSms becomes visible once the request has been answered.
        otp.findViewById(R.id.tvRequestOTPSms).performClick();
        TestSupport.waitFor(() -> otp.findViewById(R.id.tvOTPSms).getVisibility() == View.VISIBLE);
        String sent = TestSupport.sms(phone);
        // Whatever code was sent, the typed one differs: "000000", or "111111" when "000000" was
        // sent.
        type(otp, R.id.etValidasiOTPSms, sent.equals("000000") ? "111111" : "000000");
        otp.findViewById(R.id.btnOK).performClick();
        // The mismatch appears in tvPesan, not as a toast or a field error.
        TestSupport.waitFor(() -> "Kode OTP SMS Terbaru tidak cocok".equals(text(otp, R.id.tvPesan)));

        // Opened directly with the phone extra; the mismatched confirmation is refused locally and
        // starts nothing.
        GantiPasswordActivity ganti = open(GantiPasswordActivity.class,
                new Intent(lupa, GantiPasswordActivity.class).putExtra("KirimTelephoneNumber", phone));
        type(ganti, R.id.etPasswordBaru, "Rahasia123");
        type(ganti, R.id.etPasswordBaru2, "Rahasia124");
        assertEquals("Password tidak sama", submit(ganti, R.id.input_layout_password_baru2, R.id.btnUpdate));
        assertNull(shadowOf(ganti).getNextStartedActivity());
    }

    @Test
    public void loginRefusesEmptyFieldsAndWrongPassword() {
        LoginActivity login = Robolectric.setupActivity(LoginActivity.class);
        // Empty fields are reported phone first, then password.
        assertEquals("Nomor Handphone Kosong", submit(login, R.id.input_layout_telepon, R.id.btnLogin));
        type(login, R.id.etTelepon, TestSupport.ADMIN_PHONE);
        assertEquals("Password Kosong", submit(login, R.id.input_layout_password, R.id.btnLogin));
        type(login, R.id.etPassword, "Salah12345");
        login.findViewById(R.id.btnLogin).performClick();
        TestSupport.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("Gagal, Nomor Handphone atau Password salah !", ShadowToast.getTextOfLatestToast());
        // A failed login must leave the session file empty, so MainActivity, which reads the same
        // file, still routes to the login screen.
        assertTrue(session().getAll().isEmpty());
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    /** Registers a new account through the login's "Daftar" link, the form and the OTP screen, up to the photo step. */
    private static void register(String name, String phone, String password) throws Exception {
        // Besides the steps, checks the extras the form hands to the OTP screen: upper-cased name,
        // password, phone and NIK. It ends after the "Daftar Berhasil" toast, with the
        // DaftarFotoActivity intent consumed but not opened.
        LoginActivity login = Robolectric.setupActivity(LoginActivity.class);
        login.findViewById(R.id.txtDaftar).performClick();
        DaftarActivity daftar = open(DaftarActivity.class, next(login, DaftarActivity.class));
        type(daftar, R.id.etNameRegister, name);
        type(daftar, R.id.etPassword, password);
        type(daftar, R.id.etPassword2, password);
        type(daftar, R.id.etTelephoneNumberRegister, phone);
        type(daftar, R.id.etNik, "3201234567890123");
        daftar.findViewById(R.id.etDaftar).performClick();
        TestSupport.waitForStart(daftar);
        Intent toOtp = next(daftar, DaftarOTPActivity.class);
        assertEquals(name.toUpperCase(), toOtp.getStringExtra("KirimName"));
        assertEquals(password, toOtp.getStringExtra("KirimPassword"));
        assertEquals(phone, toOtp.getStringExtra("KirimTelephoneNumber"));
        assertEquals("3201234567890123", toOtp.getStringExtra("KirimNik"));

        DaftarOTPActivity otp = open(DaftarOTPActivity.class, toOtp);
        type(otp, R.id.etValidasiOTPSms, TestSupport.sms(phone));
        otp.findViewById(R.id.btnOK).performClick();
        TestSupport.waitForStart(otp);
        next(otp, DaftarFotoActivity.class);
        assertEquals("Daftar Berhasil", ShadowToast.getTextOfLatestToast());
    }

    private static <T extends Activity> T open(Class<T> cls, Intent intent) {
        // Passing the intent makes getIntent return it; setup runs the activity through create,
        // start and resume.
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    /** Takes the oldest started activity, which must be cls. */
    private static Intent next(Activity from, Class<?> cls) {
        // Unlike the helper in NewsTest, this does not wait, so callers run waitForStart first
        // when the start follows a server response.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        return intent;
    }

    private static void type(Activity a, int id, String s) {
        ((EditText) a.findViewById(id)).setText(s);
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static String submit(DaftarActivity d, int layout) {
        // On the registration form, the submit button has the id etDaftar.
        return submit(d, layout, R.id.etDaftar);
    }

    /** Taps the button and reads the error that layout shows. */
    private static String submit(Activity a, int layout, int button) {
        a.findViewById(button).performClick();
        // Idling lets posted updates reach the layout before it is read; String.valueOf turns a
        // missing error into "null" instead of throwing.
        shadowOf(Looper.getMainLooper()).idle();
        return String.valueOf(((TextInputLayout) a.findViewById(layout)).getError());
    }

    private static SharedPreferences session() {
        Application app = RuntimeEnvironment.getApplication();
        // The same preferences file MainActivity reads "emaillogin" from.
        return app.getSharedPreferences(app.getString(R.string.session), Context.MODE_PRIVATE);
    }
}
