/*
 * Exercises the emergency report flow and the admin's handling of it under Robolectric. report
 * logs in as the admin, grants permissions, simulates a GPS fix at -6.2, 106.8, fills
 * TanggapDaruratActivity, picks a gallery photo and sends it. Later steps find that report by its
 * unique nanoTime title, in the user's list through tapRow or in the admin's recycler list through
 * tapCard. next pops each started intent and checks its target, so checks must follow the order in
 * which activities start. post writes a response straight to the backend, acting as another user.
 */
package com.ic.smarthope247_v2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Looper;
import android.support.design.widget.TextInputLayout;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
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

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

/** Emergency report, profile and own reports, admin reports. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ReportTest {

    /**
     * The Robolectric application, used by every helper for shadows, session preferences and
     * intent building.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void emergencyReportIsSentWithLocationAndPhoto() throws Exception {
        String title = "Judul " + System.nanoTime();
        report(title);

        // Opens the own-report list filtered to Belum_diproses, the status a fresh report is
        // expected to have.
        LaporanSayaActivity mine = Robolectric.buildActivity(LaporanSayaActivity.class,
                new Intent(app, LaporanSayaActivity.class).putExtra("getItem", "Belum_diproses")).setup().get();
        Intent detail = tapRow(mine, title);
        assertEquals("Ket " + title, detail.getStringExtra("keterangan_komplain"));
        assertEquals("Jl. Merdeka 1", detail.getStringExtra("alamat_komplain"));
        // The coordinates are the simulated fix, carried as strings.
        assertEquals("-6.2", detail.getStringExtra("latitude"));
        assertEquals("106.8", detail.getStringExtra("longitude"));
        assertTrue(detail.getStringExtra("foto").endsWith(".jpg"));
    }

    @Test
    public void profileListsOwnReportShowsItsResponsesAndLogsOut() throws Exception {
        String title = "Judul " + System.nanoTime();
        report(title);

        ProfilActivity profil = Robolectric.setupActivity(ProfilActivity.class);
        assertEquals("Admin Hope", text(profil, R.id.txtNama));
        assertEquals(TestSupport.ADMIN_PHONE, text(profil, R.id.txtTelepon));
        profil.findViewById(R.id.idLaporanSaya).performClick();
        Intent list = next(profil, LaporanSayaActivity.class);
        assertEquals("Belum_diproses", list.getStringExtra("getItem"));

        Intent open = tapRow(Robolectric.buildActivity(LaporanSayaActivity.class, list).setup().get(), title);
        // Inserts one response as user id 1 straight into the backend, so the detail screen has
        // exactly one row to list.
        post("insert_ambil_virus.php", "txtIdKomplainMasalahT", open.getStringExtra("id_km"),
                "txtUsersT", "1", "txtIsi", "Ditangani " + title, "mobile", "android");
        LaporanSayaDetailActivity detail = Robolectric.buildActivity(LaporanSayaDetailActivity.class, open).setup().get();
        assertEquals("Judul : " + title, text(detail, R.id.txtJudul));
        // Adding a response leaves the report's status unchanged.
        assertEquals("Status : Belum_diproses", text(detail, R.id.txtStatus));
        ListView responses = (ListView) detail.findViewById(R.id.listView);
        TestSupport.waitFor(() -> responses.getAdapter() != null);
        assertEquals(1, responses.getAdapter().getCount());
        View row = responses.getAdapter().getView(0, null, responses);
        assertEquals("Keterangan : Ditangani " + title, text(row, R.id.tvKeteranganList));

        // Logout must finish the profile, empty the whole session preferences and start
        // MainActivity. With no session left, MainActivity then starts LoginActivity.
        profil.findViewById(R.id.idLogout).performClick();
        assertTrue(profil.isFinishing());
        assertTrue(app.getSharedPreferences(app.getString(R.string.session), 0).getAll().isEmpty());
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next(profil, MainActivity.class)).setup().get();
        next(main, LoginActivity.class);
    }

    @Test
    public void adminProcessesReportAddsNoteAndOpensCallMapPhoto() throws Exception {
        String title = "Judul " + System.nanoTime();
        report(title);

        AdminActivity admin = Robolectric.setupActivity(AdminActivity.class);
        admin.findViewById(R.id.idTanggapButton).performClick();
        Intent open = tapCard(Robolectric.buildActivity(AdminLaporanVirusActivity.class,
                next(admin, AdminLaporanVirusActivity.class)).setup().get(), title);
        // Each extra must be a String, because getStringExtra returns null for a value stored
        // under another type.
        for (String key : open.getExtras().keySet()) {
            assertTrue(key, open.getExtras().get(key) instanceof String);
        }
        assertEquals(TestSupport.ADMIN_PHONE, open.getStringExtra("telephone_number"));
        assertEquals("Jl. Merdeka 1", open.getStringExtra("alamat_komplain"));

        AdminLaporanVirusDetailActivity detail = Robolectric.buildActivity(AdminLaporanVirusDetailActivity.class, open).setup().get();
        assertEquals("Status : Belum_diproses", text(detail, R.id.txtStatus));
        ((Spinner) detail.findViewById(R.id.spinnerKategori)).setSelection(1);
        // The spinner posts its selection callback, so idle runs it before the update is sent.
        shadowOf(Looper.getMainLooper()).idle();
        ((EditText) detail.findViewById(R.id.etUpdate)).setText("Catatan " + title);
        // On success, update shows "Berhasil", finishes, and reopens the unprocessed admin list.
        detail.findViewById(R.id.btnUpdate).performClick();
        TestSupport.waitForStart(detail);
        assertEquals("Berhasil", ShadowToast.getTextOfLatestToast());
        assertTrue(detail.isFinishing());
        assertEquals("Belum_diproses", next(detail, AdminLaporanVirusActivity.class).getStringExtra("getItem"));

        // The report is found under Selesai_diproses, which shows the update moved it there.
        Intent done = tapCard(Robolectric.buildActivity(AdminLaporanVirusActivity.class,
                new Intent(app, AdminLaporanVirusActivity.class).putExtra("getItem", "Selesai_diproses")).setup().get(), title);
        assertEquals("Selesai_diproses", done.getStringExtra("status"));
        AdminLaporanVirusDetailActivity finished = Robolectric.buildActivity(AdminLaporanVirusDetailActivity.class, done).setup().get();
        ListView responses = (ListView) finished.findViewById(R.id.listView);
        TestSupport.waitFor(() -> responses.getAdapter() != null);
        View row = responses.getAdapter().getView(0, null, responses);
        assertEquals("Nama Petugas : Admin Hope", text(row, R.id.tvNameList));
        assertEquals("Keterangan : Catatan " + title, text(row, R.id.tvKeteranganList));

        // CALL_PHONE is granted only here, right before the phone number is tapped.
        shadowOf(app).grantPermissions(Manifest.permission.CALL_PHONE);
        finished.findViewById(R.id.txtTelepon).performClick();
        Intent call = shadowOf(finished).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:" + TestSupport.ADMIN_PHONE, call.getDataString());
        finished.findViewById(R.id.txtLihatLokasi).performClick();
        Intent map = shadowOf(finished).getNextStartedActivity();
        // The directions link puts the URI-encoded title in parentheses as the destination label.
        assertEquals("https://maps.google.com/maps?daddr=-6.2,106.8 (" + Uri.encode(title) + ")", map.getDataString());
        finished.findViewById(R.id.ivFoto).performClick();
        Intent photo = shadowOf(finished).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, photo.getAction());
        assertEquals(done.getStringExtra("foto"), photo.getDataString());
        assertEquals("image/jpeg", photo.getType());
        // Back is delivered through onKeyDown. It must finish the screen and return to the
        // unprocessed admin list.
        finished.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(finished.isFinishing());
        assertEquals("Belum_diproses", next(finished, AdminLaporanVirusActivity.class).getStringExtra("getItem"));
    }

    @Test
    public void reportFormAsksForLocationAndPhotoPermissionsAndUsesThemOnceGranted() throws Exception {
        ActivityController<TanggapDaruratActivity> c = Robolectric.buildActivity(TanggapDaruratActivity.class).setup();
        // Setup asks for permissions; the test grants exactly the ones in that request.
        ShadowActivity.PermissionsRequest asked = shadowOf(c.get()).getLastRequestedPermission();
        shadowOf(app).grantPermissions(asked.requestedPermissions);
        simulateLocation(); // the fix the screen could not read before the grant
        // new int[2] holds two zeros, and zero is PERMISSION_GRANTED, so this reports a grant for
        // each of the two permissions expected.
        c.get().onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[2]);
        // idle lets the location update reach the latitude and longitude fields.
        shadowOf(Looper.getMainLooper()).idle();
        TanggapDaruratActivity a = c.get();
        assertEquals("-6.2", text(a, R.id.etLatitude));
        assertEquals("106.8", text(a, R.id.etLongitude));

        a.findViewById(R.id.ivFoto).performClick();
        asked = shadowOf(a).getLastRequestedPermission();
        // The photo tap asks again, with CAMERA third in the list.
        assertEquals(Manifest.permission.CAMERA, asked.requestedPermissions[2]);
        grantPermissions();
        // Three zeros grant each of the three permissions asked for.
        a.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[3]);
        // Once granted, the tap opens the source dialog, and its gallery button starts
        // ACTION_PICK.
        a.findViewById(R.id.ivFoto).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btnGaleri).performClick();
        assertEquals(Intent.ACTION_PICK, shadowOf(a).getNextStartedActivity().getAction());
    }

    @Test
    public void cameraPhotoLoadsWhenReportFormWasRecreatedMeanwhile() throws Exception {
        grantPermissions();
        ActivityController<TanggapDaruratActivity> c = Robolectric.buildActivity(TanggapDaruratActivity.class).setup();
        TanggapDaruratActivity a = c.get();
        // The capture is started from the first instance. recreate then replaces the activity
        // before the result arrives, so the new instance must still load the photo.
        ShadowActivity.IntentForResult shot = TestSupport.shoot(a, a.cameraPhoto);
        c.recreate();
        shadowOf(c.get()).receiveResult(shot.intent, Activity.RESULT_OK, null);
        // The label gains a check mark once a photo is loaded.
        assertEquals("Upload-Foto\u2713", text(c.get(), R.id.tvUploadFoto));
    }

    @Test
    public void reportFormRefusesEmptyFieldsOneAtATimeAndMissingPhoto() {
        grantPermissions();
        TanggapDaruratActivity a = Robolectric.setupActivity(TanggapDaruratActivity.class);
        shadowOf(Looper.getMainLooper()).idle();
        // Each pair is an EditText and its TextInputLayout, in the order the form checks them.
        int[][] fields = {
                {R.id.etJudul, R.id.input_layout_judul}, {R.id.etKeterangan, R.id.input_layout_keterangan},
                {R.id.etAlamat, R.id.input_layout_alamat}, {R.id.etLatitude, R.id.input_layout_latitude},
                {R.id.etLongitude, R.id.input_layout_longitude}};
        String[] errors = {"Judul Kosong", "Keterangan Kosong", "Alamat Kosong", "Latitude Kosong", "Longitude Kosong"};
        // Each click stops at the first empty field: that field's layout shows its error and the
        // previous layout's error is cleared. The field is then filled so the next click moves on.
        // For example, i = 0 writes "Isi 0" into the title, while indices 3 and 4 get the
        // coordinates.
        for (int i = 0; i < fields.length; i++) {
            a.findViewById(R.id.btnKirim).performClick();
            assertEquals(errors[i], ((TextInputLayout) a.findViewById(fields[i][1])).getError());
            if (i > 0) {
                assertNull(((TextInputLayout) a.findViewById(fields[i - 1][1])).getError());
            }
            ((EditText) a.findViewById(fields[i][0])).setText(i == 3 ? "-6.2" : i == 4 ? "106.8" : "Isi " + i);
        }
        // With every field filled, the missing photo blocks the send with a toast, and nothing is
        // started.
        a.findViewById(R.id.btnKirim).performClick();
        assertEquals("Silahkan upload Foto", ShadowToast.getTextOfLatestToast());
        // After idling, the latest toast is still the photo message, so no other toast is posted
        // later.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Silahkan upload Foto", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(a).getNextStartedActivity());
    }

    @Test
    public void adminDetailHidesUpdateOnlyForFinishedReports() {
        for (String status : new String[]{"Selesai_diproses", "Belum_diproses"}) {
            // Minimal string extras, enough for the detail screen to open without a list.
            Intent intent = new Intent(app, AdminLaporanVirusDetailActivity.class)
                    .putExtra("id_km", "0").putExtra("judul_komplain", "J").putExtra("telephone_number", "")
                    .putExtra("status", status).putExtra("foto", "https://backend.example/x.jpg")
                    .putExtra("latitude", "1.0").putExtra("longitude", "2.0");
            AdminLaporanVirusDetailActivity a = Robolectric.buildActivity(AdminLaporanVirusDetailActivity.class, intent).setup().get();
            // Only a status starting with Selesai hides the update field and button.
            int visibility = status.startsWith("Selesai") ? View.GONE : View.VISIBLE;
            assertEquals(status, visibility, a.findViewById(R.id.etUpdate).getVisibility());
            assertEquals(status, visibility, a.findViewById(R.id.btnUpdate).getVisibility());
        }
    }

    @Test
    public void profileShowsAdminTileOnlyForAdminSession() {
        TestSupport.login(TestSupport.ADMIN_PHONE, TestSupport.ADMIN_PASSWORD);
        assertEquals(View.VISIBLE, Robolectric.setupActivity(ProfilActivity.class).findViewById(R.id.idAdmin).getVisibility());

        // Replaces the session with an ordinary user whose admin_hope is empty. commit writes
        // synchronously, so the next activity sees the new session.
        app.getSharedPreferences(app.getString(R.string.session), 0).edit().clear()
                .putString("emaillogin", "warga@mail.example").putString("name", "Warga")
                .putString("telephone_number", TestSupport.newPhone()).putString("admin_hope", "").commit();
        ProfilActivity user = Robolectric.setupActivity(ProfilActivity.class);
        assertEquals("Warga", text(user, R.id.txtNama));
        assertEquals(View.GONE, user.findViewById(R.id.idAdmin).getVisibility());
    }

    /** Shared by the report tests: logs in as the admin and sends a report titled title via home → TanggapDaruratActivity. */
    private void report(String title) throws Exception {
        TestSupport.login(TestSupport.ADMIN_PHONE, TestSupport.ADMIN_PASSWORD);
        grantPermissions();
        simulateLocation();

        MainActivity home = Robolectric.setupActivity(MainActivity.class);
        home.findViewById(R.id.idTanggapDarurat).performClick();
        TanggapDaruratActivity a = Robolectric.buildActivity(TanggapDaruratActivity.class,
                next(home, TanggapDaruratActivity.class)).setup().get();
        // idle lets the simulated fix reach the coordinate fields before they are checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("-6.2", text(a, R.id.etLatitude));
        assertEquals("106.8", text(a, R.id.etLongitude));
        ((EditText) a.findViewById(R.id.etJudul)).setText(title);
        ((EditText) a.findViewById(R.id.etKeterangan)).setText("Ket " + title);
        ((EditText) a.findViewById(R.id.etAlamat)).setText("Jl. Merdeka 1");

        a.findViewById(R.id.ivFoto).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btnGaleri).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        assertEquals(Intent.ACTION_PICK, shadowOf(a).getNextStartedActivity().getAction()); // same start, general queue
        shadowOf(a).receiveResult(pick.intent, Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(TestSupport.photo(a))));
        // A send that succeeds toasts "Berhasil Terkirim" and starts MainActivity, so the test
        // waits for that start before checking.
        a.findViewById(R.id.btnKirim).performClick();
        TestSupport.waitForStart(a);
        assertEquals("Berhasil Terkirim", ShadowToast.getTextOfLatestToast());
        next(a, MainActivity.class);
    }

    private void simulateLocation() {
        LocationManager lm = app.getSystemService(LocationManager.class);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(-6.2);
        location.setLongitude(106.8);
        location.setTime(System.currentTimeMillis());
        // simulateLocation sends the fix to registered listeners and stores it as the last known
        // location. Every report assertion expects these two values.
        shadowOf(lm).simulateLocation(location);
    }

    private void grantPermissions() {
        // Grants what the report form may ask for. CALL_PHONE is left out; the admin test grants
        // it on its own.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
    }

    /** Waits for the own-report list, taps the row titled title and returns the intent it started. */
    private static Intent tapRow(LaporanSayaActivity list, String title) {
        ListView lv = (ListView) list.findViewById(R.id.listView);
        TestSupport.waitFor(() -> lv.getAdapter() != null);
        // Builds each row through the adapter and matches it by title; the matching row must still
        // show Belum_diproses. If no row matches, the loop ends and an AssertionError is thrown.
        for (int i = 0; i < lv.getAdapter().getCount(); i++) {
            View row = lv.getAdapter().getView(i, null, lv);
            if (title.equals(text(row, R.id.tvJudul))) {
                assertEquals("Status : Belum_diproses", text(row, R.id.tvStatus));
                // performItemClick passes the row, its position and its id, as a real tap would.
                lv.performItemClick(row, i, lv.getAdapter().getItemId(i));
                return next(list, LaporanSayaDetailActivity.class);
            }
        }
        throw new AssertionError("not listed: " + title);
    }

    /** Waits for the admin list to hold the card titled title, taps it and returns the intent it started. */
    private static Intent tapCard(AdminLaporanVirusActivity list, String title) {
        RecyclerView rv = (RecyclerView) list.findViewById(R.id.recycler_view);
        int[] at = {-1};
        // The list may fill only after a load, so the test polls, binding each position into a
        // fresh holder to read its title without a layout. at[0] carries the found index out of
        // the lambda.
        TestSupport.waitFor(() -> {
            for (int i = 0; i < rv.getAdapter().getItemCount(); i++) {
                RecyclerView.ViewHolder vh = rv.getAdapter().createViewHolder(rv, 0);
                rv.getAdapter().bindViewHolder(vh, i);
                if (title.equals(text(vh.itemView, R.id.txtJudul))) {
                    at[0] = i;
                    return true;
                }
            }
            return false;
        });
        // The recycler has no real size in the test, so after scrolling it is measured and laid
        // out at 480×800. That creates an attached holder at that position, which can then be
        // clicked.
        rv.scrollToPosition(at[0]);
        rv.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 480, 800);
        View card = rv.findViewHolderForAdapterPosition(at[0]).itemView;
        assertEquals(title, text(card, R.id.txtJudul));
        card.performClick();
        return next(list, AdminLaporanVirusDetailActivity.class);
    }

    /** Consumes the next started activity and checks its class. */
    private static Intent next(Activity from, Class<?> expected) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        // If nothing was started, intent is null and this line throws NullPointerException rather
        // than failing an assertion.
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /**
     * Reads a TextView's text by id from an activity. The View overload below does the same for
     * list rows and cards.
     */
    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    /** Posts a form straight to the backend, as another user of the system would. */
    private static void post(String endpoint, String... kv) throws Exception {
        StringBuilder body = new StringBuilder();
        // kv alternates keys and values; each value is URL-encoded as UTF-8 and pairs are joined
        // with &. For example, ("a","1","b","x y") gives a=1&b=x+y. An odd count throws
        // ArrayIndexOutOfBoundsException.
        for (int i = 0; i < kv.length; i += 2) {
            body.append(i == 0 ? "" : "&").append(kv[i]).append('=').append(URLEncoder.encode(kv[i + 1], "UTF-8"));
        }
        HttpURLConnection c = (HttpURLConnection) new URL("https://backend.example/ic/hope-android/" + endpoint).openConnection();
        // setDoOutput makes the connection send the body, so the request goes out as a POST.
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        try (OutputStream out = c.getOutputStream()) {
            out.write(body.toString().getBytes(StandardCharsets.UTF_8));
        }
        // Reading the response completes the request, and the reply must contain "success".
        assertTrue(new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8).contains("success"));
    }
}
