package com.ic.smarthope247_v2;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Looper;
import android.support.v4.content.FileProvider;
import android.widget.EditText;

import com.ic.photoutil.CameraPhoto;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.Map;
import java.util.function.BooleanSupplier;

/** What the tests share: waiting for the backend's replies, a photo, a camera shot, the SMS and a login. */
final class TestSupport {

    private TestSupport() {
    }

    /** Runs the main looper until done holds, as replies arrive from the backend; 20 s at most. */
    static void waitFor(BooleanSupplier done) {
        // The deadline is 20 s of wall time. The 20 ms sleeps give the network threads time to
        // post their replies.
        long end = System.currentTimeMillis() + 20000;
        while (true) {
            // Runs what the replies posted before done is tested, so the test sees their results.
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("no reply in time");
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Waits until an activity has been started (Robolectric keeps one queue of them for the app). */
    static void waitForStart(Activity activity) {
        // Peeks rather than takes, so the caller can still read the activity with
        // getNextStartedActivity.
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
    }

    /** A photo file as a camera or gallery leaves it (needs native graphics). */
    static File photo(Context context, int color) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        // The name is unique per call, and the file lives in this test's cache folder.
        File file = File.createTempFile("foto", ".jpg", context.getCacheDir());
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return file;
    }

    /**
     * Taps the photo view and the dialog's camera button, then leaves a photo where the camera writes it;
     * returns the camera's start. FileProvider is made to read its roots again first: it keeps them across
     * tests, though each test has its own files folder.
     */
    static IntentForResult shoot(Activity a, CameraPhoto camera) throws Exception {
        // Reflection on a private static field. It is cleared before the click, so the camera URI
        // is built from this test's folders.
        Field cache = FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
        a.findViewById(R.id.ivFoto).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btnCamera).performClick();
        IntentForResult shot = shadowOf(a).getNextStartedActivityForResult();
        // The file is copied only after the camera was started, to the path the camera helper
        // picked. REPLACE_EXISTING covers a file already there.
        Files.copy(photo(a).toPath(), Paths.get(camera.getPhotoPath()), StandardCopyOption.REPLACE_EXISTING);
        return shot;
    }

    static File photo(Context context) throws Exception {
        return photo(context, Color.RED);
    }

    /** The newest OTP sent to phone, as its SMS shows it. */
    static String sms(String phone) throws Exception {
        URL url = new URL("https://api.example/ic/smartvillage-android/smartdesa/insert_user_otp_tahap_2_sms.php?telepon=" + phone);
        try (InputStream in = url.openStream()) {
            String body = new String(in.readAllBytes(), StandardCharsets.UTF_8);
            // The first element of "result" is taken as the newest. An empty array throws
            // JSONException.
            return new JSONObject(body).getJSONArray("result").getJSONObject(0).getString("OTP");
        }
    }

    /** A phone number no other test uses. */
    static String newPhone() {
        // Microseconds mod 10^8, padded to 8 digits, give 12 digits in all. For example,
        // 123456789012345 ns gives "085756789012". Numbers repeat every 100 s.
        return "0857" + String.format("%08d", (System.nanoTime() / 1000) % 100000000L);
    }

    /** Logs in through the login screen, which stores the session and opens the home screen. */
    static void login(String phone, String password) {
        LoginActivity login = Robolectric.setupActivity(LoginActivity.class);
        ((EditText) login.findViewById(R.id.etTelepon)).setText(phone);
        ((EditText) login.findViewById(R.id.etPassword)).setText(password);
        login.findViewById(R.id.btnLogin).performClick();
        // The login reply comes from the backend, so the wait is needed before reading the started
        // activity.
        waitForStart(login);
        assertEquals(MainActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
    }

    static final String ADMIN_PHONE = "081200000001";
    static final String ADMIN_PASSWORD = "Admin12345";
}
