/*
 * Drives the admin radar end to end under Robolectric: a logged-in admin opens the admin menu,
 * picks a radius, and the radar screen is checked for its circle, its markers, its 18 s refresh
 * and its call to the reporter. Reports are placed by setting the device's last known location and
 * submitting TanggapDaruratActivity through report. radar opens AdminRadarActivity with the same
 * intent the menu's radius dialog builds, via radarIntent. Markers are located by coordinate with
 * at, not by list order. Random coordinates make it unlikely that markers from other runs match a
 * spot within the 1e-9 tolerance.
 */
package com.ic.smarthope247_v2;

import static com.ic.smarthope247_v2.TestSupport.waitFor;
import static com.ic.smarthope247_v2.TestSupport.waitForStart;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.Marker;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.List;
import java.util.Set;

/** Admin menu and radius picker; radar: circle, markers in the radius, 18 s refresh, calling the reporter. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RadarTest {

    /** A spot of its own each run, around Malang (lat -7.9x, lon 112.6x). */
    private final double lat = -7.90 - Math.random() * 0.09;
    /**
     * Both coordinates are instance fields, and JUnit 4 builds a fresh instance for each test
     * method, so each test gets its own spot as well.
     */
    private final double lon = 112.60 + Math.random() * 0.09;

    /**
     * Runs before each test. It grants location for the form and the radar, storage and camera for
     * the photo pick, and CALL_PHONE for calling the reporter. The fourth test calls it again
     * after denying fine location, to act out the user granting it.
     */
    @Before
    public void grant() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA, Manifest.permission.CALL_PHONE);
    }

    /**
     * Reaches AdminActivity the way a user does, through ProfilActivity's admin tile. It then
     * checks that each tile starts the right screen with the right extra.
     */
    @Test
    public void adminMenuOpensListsAndRadiusPickerStartsRadar() {
        TestSupport.login(TestSupport.ADMIN_PHONE, TestSupport.ADMIN_PASSWORD);
        ProfilActivity profil = Robolectric.setupActivity(ProfilActivity.class);
        profil.findViewById(R.id.idAdmin).performClick();
        // getNextStartedActivity removes the intent from the queue, so each assertStarted below
        // sees only the intent started by the click just before it.
        Intent toAdmin = shadowOf(profil).getNextStartedActivity();
        AdminActivity admin = Robolectric.buildActivity(AdminActivity.class, toAdmin).setup().get();

        admin.findViewById(R.id.idGoodNews).performClick();
        assertStarted(admin, AdminGoodNewsActivity.class, "getItem", "belum-publish");
        admin.findViewById(R.id.idTanggapButton).performClick();
        assertStarted(admin, AdminLaporanVirusActivity.class, "getItem", "Belum_diproses");

        admin.findViewById(R.id.idRadar).performClick();
        android.app.Dialog picker = ShadowDialog.getLatestDialog();
        // The arrays pair by index: button i must send radius radii[i]. For example, btn5KM at
        // index 3 sends "5". btnSemua at index 5 sends "1000" instead of a real radius.
        int[] buttons = {R.id.btn1KM, R.id.btn2KM, R.id.btn3KM, R.id.btn5KM, R.id.btn10KM, R.id.btnSemua};
        String[] radii = {"1", "2", "3", "5", "10", "1000"};
        for (int i = 0; i < buttons.length; i++) {
            picker.findViewById(buttons[i]).performClick();
            Intent radar = assertStarted(admin, AdminRadarActivity.class, "KirimRadius", radii[i]);
            // Only index 5 (Semua) expects the map_virus2 page; the five fixed radii all share
            // map_virus.
            assertTrue(radar.getStringExtra("KirimLink"),
                    radar.getStringExtra("KirimLink").endsWith(i == 5 ? "/map_virus2.php?" : "/map_virus.php?"));
        }
    }

    @Test
    public void radarShowsReportsInRadiusRefreshesAndCallsReporter() throws Exception {
        TestSupport.login(TestSupport.ADMIN_PHONE, TestSupport.ADMIN_PASSWORD);
        // One degree of latitude is about 111 km, so 0.0045° is about 0.5 km, inside the 1 km
        // circle, and 0.18° is about 20 km, outside it. For the east offset, 0.003° × 111 km ×
        // cos(8°) is about 0.33 km.
        double[] near = {lat + 0.0045, lon};       // about 0.5 km north of the admin
        double[] far = {lat - 0.18, lon};          // about 20 km south
        double[] later = {lat, lon + 0.003};       // about 0.33 km east, reported after the radar opened
        // Both reports are sent before the radar opens, so the first load alone must show near and
        // leave out far.
        report(near);
        report(far);

        AdminRadarActivity r = radar(R.id.btn1KM, new double[] {lat, lon});
        // Markers arrive asynchronously, so the test polls until near shows. shown keeps the count
        // so the refresh can be measured against it.
        waitFor(() -> at(r, near) >= 0);
        int shown = r.gMap.getMarkers().size();
        assertEquals(-1, at(r, far));
        List<Circle> circles = r.gMap.getCircles();
        assertEquals(1, circles.size());
        // btn1KM sends radius "1", which is drawn as a 1000 m circle centred on the location
        // radarIntent set.
        assertEquals(1000.0, circles.get(0).getRadius(), 0.0);
        assertEquals(lat, circles.get(0).getCenter().latitude, 1e-9);
        assertEquals(lon, circles.get(0).getCenter().longitude, 1e-9);

        // A report made while the radar is open shows after the 18 s refresh, the far one still not.
        report(later);
        // idle runs only the tasks that are due now. The 18 s refresh has not fired yet, so the
        // report made after opening must still be missing.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(-1, at(r, later));
        // Moving the main looper clock forward by 18 s makes the scheduled refresh run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(18));
        waitFor(() -> at(r, later) >= 0);
        assertEquals(-1, at(r, far));
        // The count grows by exactly one, so the refresh adds later without repeating the markers
        // already shown.
        assertEquals(shown + 1, r.gMap.getMarkers().size());
        // The map fragment's view holds one clickable row per marker, in marker order. That lets
        // an index from at pick both the marker and its row.
        ViewGroup rows = (ViewGroup) r.mapFragment.getView();
        assertEquals(r.gMap.getMarkers().size(), rows.getChildCount());

        // Tapping the near marker's row looks its reporter up and calls that number.
        Marker nearMarker = r.gMap.getMarkers().get(at(r, near));
        // The snippet holds the reporter's phone number; the logged-in admin sent the near report,
        // so it is the admin's number.
        assertEquals(TestSupport.ADMIN_PHONE, nearMarker.getSnippet());
        rows.getChildAt(at(r, near)).performClick();
        // The call comes only after the reporter is looked up, so the test waits for the start
        // before reading the queue.
        waitForStart(r);
        Intent call = shadowOf(r).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:" + TestSupport.ADMIN_PHONE, call.getDataString());

        // "Semua": every report, no circle.
        AdminRadarActivity all = radar(R.id.btnSemua, new double[] {lat, lon});
        waitFor(() -> at(all, near) >= 0 && at(all, far) >= 0);
        assertTrue(all.gMap.getCircles().isEmpty());
    }

    @Test
    public void markerWithoutReporterNumberShowsNoNumberAndNoCall() throws Exception {
        // No session: the report's publisher is no user, so its marker carries no number.
        double[] orphan = {lat + 0.002, lon + 0.002};
        report(orphan);

        AdminRadarActivity r = radar(R.id.btn1KM, new double[] {lat, lon});
        waitFor(() -> at(r, orphan) >= 0);
        ((ViewGroup) r.mapFragment.getView()).getChildAt(at(r, orphan)).performClick();
        // A marker with no number gives this toast and starts nothing. peek checks the queue
        // without emptying it.
        assertEquals("Tidak ada Nomor", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(r).peekNextStartedActivity());
    }

    @Test
    public void locationGrantedAtPromptLoadsRadarAndPollingEnds() throws Exception {
        double[] near = {lat - 0.002, lon + 0.002};
        report(near);
        // Undoes the @Before grant for fine location, so setup has to ask for it first.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        ActivityController<AdminRadarActivity> c = Robolectric.buildActivity(AdminRadarActivity.class,
                radarIntent(R.id.btn1KM, new double[] {lat, lon})).setup();
        // Robolectric records a permission request as a started intent whose action ends in
        // REQUEST_PERMISSIONS.
        assertTrue(shadowOf(c.get()).getNextStartedActivity().getAction().endsWith("REQUEST_PERMISSIONS"));
        // 18 s pass before the answer: no request without a location, so AdminActivity does not open.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(18));
        // No dialog answers in the test, so the permission is granted in the shadow and the result
        // is delivered by hand.
        grant();
        c.get().onRequestPermissionsResult(1, new String[] {Manifest.permission.ACCESS_FINE_LOCATION},
                new int[] {PackageManager.PERMISSION_GRANTED});
        // A non-null gMap shows the map became ready after the grant; the near marker shows the
        // data loaded.
        waitFor(() -> c.get().gMap != null && at(c.get(), near) >= 0);
        assertNull(shadowOf(c.get()).peekNextStartedActivity());
        // Destroying the activity must leave no refresh callback queued on handler.
        c.destroy();
        assertFalse(c.get().handler.hasMessagesOrCallbacks());

        // A refresh that fails opens AdminActivity once and ends the polling.
        AdminRadarActivity r = radar(R.id.btn1KM, new double[] {lat, lon});
        waitFor(() -> at(r, near) >= 0);
        // Points the next refresh at an unreachable local port so that the request fails.
        r.getLink = "https://127.0.0.1:1/map_virus.php?";
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(18));
        waitForStart(r);
        assertEquals(AdminActivity.class.getName(), shadowOf(r).getNextStartedActivity().getComponent().getClassName());
        // No callback is queued after the failure, so polling has stopped rather than retrying.
        assertFalse(r.handler.hasMessagesOrCallbacks());
    }

    /**
     * Pops the next started intent, checks its target class and one string extra, and returns the
     * intent for more checks. If nothing was started, i is null and getComponent throws
     * NullPointerException.
     */
    private static Intent assertStarted(Activity from, Class<?> cls, String key, String value) {
        Intent i = shadowOf(from).getNextStartedActivity();
        assertEquals(cls.getName(), i.getComponent().getClassName());
        assertEquals(value, i.getStringExtra(key));
        return i;
    }

    /** Sets the device's last known location. */
    private static void location(double[] at) {
        // Enabling GPS and setting its last known fix lets both the report form and the radar read
        // this spot. The fix is stamped with the current time.
        Location l = new Location(LocationManager.GPS_PROVIDER);
        l.setLatitude(at[0]);
        l.setLongitude(at[1]);
        l.setTime(System.currentTimeMillis());
        LocationManager lm = RuntimeEnvironment.getApplication().getSystemService(LocationManager.class);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, l);
    }

    /** Sends an emergency report from the given spot through TanggapDaruratActivity, photo from the gallery. */
    private static void report(double[] at) throws Exception {
        // The location is set before the form is built, so the form reads this spot when it
        // starts.
        location(at);
        TanggapDaruratActivity t = Robolectric.buildActivity(TanggapDaruratActivity.class).setup().get();
        EditText latitude = (EditText) t.findViewById(R.id.etLatitude);
        // The form fills latitude asynchronously; waiting for it ensures the report carries this
        // spot and not an empty field.
        waitFor(() -> latitude.length() > 0);
        ((EditText) t.findViewById(R.id.etJudul)).setText("Radar " + System.nanoTime());
        ((EditText) t.findViewById(R.id.etKeterangan)).setText("Keterangan radar");
        ((EditText) t.findViewById(R.id.etAlamat)).setText("Jalan Radar 1");
        t.findViewById(R.id.ivFoto).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btnGaleri).performClick();
        // The gallery pick is started for a result. The test answers it with RESULT_OK and the
        // file Uri of the test photo.
        IntentForResult pick = shadowOf(t).getNextStartedActivityForResult();
        shadowOf(t).receiveResult(pick.intent, Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(TestSupport.photo(t))));
        // The same pick also sits in the general started-activity queue. Popping it here keeps the
        // MainActivity check below from reading it.
        assertEquals(Intent.ACTION_PICK, shadowOf(t).getNextStartedActivity().getAction());
        t.findViewById(R.id.btnKirim).performClick();
        waitForStart(t);
        // A successful send goes back to MainActivity.
        assertEquals(MainActivity.class.getName(), shadowOf(t).getNextStartedActivity().getComponent().getClassName());
    }

    /** Opens the radar as the admin menu's radius button does, the admin standing at spot. */
    private static AdminRadarActivity radar(int button, double[] spot) {
        AdminRadarActivity r = Robolectric.buildActivity(AdminRadarActivity.class, radarIntent(button, spot)).setup().get();
        // The map is ready only once gMap is set, and callers read markers from it right after
        // this returns.
        waitFor(() -> r.gMap != null);
        return r;
    }

    private static Intent radarIntent(int button, double[] spot) {
        // Set before the radar is built, because the radar's circle is centred on this last known
        // location.
        location(spot);
        // A fresh AdminActivity plus a click in its radius dialog gives the intent the same extras
        // and link the real menu sends.
        AdminActivity admin = Robolectric.setupActivity(AdminActivity.class);
        admin.findViewById(R.id.idRadar).performClick();
        ShadowDialog.getLatestDialog().findViewById(button).performClick();
        return shadowOf(admin).getNextStartedActivity();
    }

    /** Index of the newest marker at that spot, -1 if none. */
    private static int at(AdminRadarActivity r, double[] spot) {
        List<Marker> markers = r.gMap.getMarkers();
        // Scans from the end, so if a spot was reported more than once, the newest marker wins.
        // The 1e-9 tolerance only matches coordinates exactly as they were sent.
        for (int i = markers.size() - 1; i >= 0; i--) {
            if (Math.abs(markers.get(i).getPosition().latitude - spot[0]) < 1e-9
                    && Math.abs(markers.get(i).getPosition().longitude - spot[1]) < 1e-9) {
                return i;
            }
        }
        return -1;
    }
}
