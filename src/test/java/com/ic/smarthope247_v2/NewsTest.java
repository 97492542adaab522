/*
 * Exercises the admin news screens and the published news list through Robolectric, logged in as
 * admin with photo permissions granted before each test. A news item is added on the add screen
 * and then walked through three slider steps, each of which sends a gallery photo or skips; the
 * last step ends on the admin list. The helpers list, publish and loadMore open screens and wait
 * with TestSupport for their asynchronous lists. The lists are expected to show ten rows per page
 * plus a "Load More" footer, which rows and find leave out. Titles carry System.nanoTime so a
 * run's items stand apart from older data.
 */
package com.ic.smarthope247_v2;

import static android.Manifest.permission.CAMERA;
import static android.Manifest.permission.READ_EXTERNAL_STORAGE;
import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.support.design.widget.TextInputLayout;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

/** Admin news (add with slider photos, list, filter, load more, publish) and published news. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class NewsTest {

    @Before
    public void adminWithPhotoPermissions() {
        // Granting before login and before any screen opens lets the slider steps use the gallery
        // at once; the permission test denies them again itself.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(READ_EXTERNAL_STORAGE, WRITE_EXTERNAL_STORAGE, CAMERA);
        TestSupport.login(TestSupport.ADMIN_PHONE, TestSupport.ADMIN_PASSWORD);
    }

    @Test
    public void adminAddsNewsWithThreeSlidesListsLoadsMoreFiltersAndPublishes() throws Exception {
        AdminActivity admin = Robolectric.setupActivity(AdminActivity.class);
        admin.findViewById(R.id.idGoodNews).performClick();
        AdminGoodNewsActivity start = list(next(admin, AdminGoodNewsActivity.class));
        // The admin list opens with the "belum-publish" filter when no other filter was chosen.
        assertEquals("belum-publish", start.getIntent().getStringExtra("getItem"));
        start.findViewById(R.id.btnTambah).performClick();
        // Eleven titles are one more than a page: the oldest, index 0, is absent from the first
        // page and sits at row 10 after loading more.
        String[] judul = titles(11);
        // addNews submits all eleven titles but opens the first slider step only for the last one.
        AdminGoodNewsSlider1Activity s1 = addNews(Robolectric.buildActivity(AdminGoodNewsTambahActivity.class,
                next(start, AdminGoodNewsTambahActivity.class)).setup().get(), judul);
        String id = s1.getIntent().getStringExtra("KirimIdBerita");
        assertTrue(id.matches("\\d+"));
        assertTrue(((TextView) s1.findViewById(R.id.tvPesan)).getText().toString().contains("Berhasil"));

        // All three slider steps send a photo here, so every slide URL is filled.
        Activity s3 = slider(slider(s1, AdminGoodNewsSlider2Activity.class, true), AdminGoodNewsSlider3Activity.class, true);
        assertEquals(id, s3.getIntent().getStringExtra("KirimIdBerita"));
        AdminGoodNewsActivity belum = list(slider(s3, AdminGoodNewsActivity.class, true).getIntent());
        assertEquals("belum-publish", belum.getIntent().getStringExtra("getItem"));
        ListView lv = (ListView) belum.findViewById(R.id.listView);
        // Newest first: judul[10] is row 0 of the ten-row first page.
        assertEquals(10, rows(lv));
        assertEquals(judul[10], text(lv, 0, R.id.tvJudul));
        assertEquals("Status : belum-publish", text(lv, 0, R.id.tvKeterangan));
        Berita newest = (Berita) lv.getAdapter().getItem(0);
        for (String url : new String[] {newest.slide_poto1, newest.slide_poto2, newest.slide_poto3}) {
            // Each slide URL must follow the pattern /foto/berita<id>_slide<n>_<digits>.jpg on an
            // https host, tying it to the new item's id.
            assertTrue(url, url.matches("https://.*/foto/berita" + id + "_slide\\d_\\d+\\.jpg"));
        }
        assertEquals(-1, find(lv, judul[0]));

        loadMore(lv);
        // The second page adds at most ten rows, fewer when fewer items remain.
        assertTrue(rows(lv) > 10 && rows(lv) <= 20);
        assertEquals(10, find(lv, judul[0]));

        Spinner filter = (Spinner) belum.findViewById(R.id.spinnerKategori);
        filter.setSelection(1);
        // Idling lets the spinner's selection take effect before OK is tapped.
        shadowOf(Looper.getMainLooper()).idle();
        belum.findViewById(R.id.btnOk).performClick();
        // OK opens a new list screen carrying the chosen filter as the getItem extra, and that
        // screen presets its spinner from it.
        Intent filtered = next(belum, AdminGoodNewsActivity.class);
        assertEquals("sudah-publish", filtered.getStringExtra("getItem"));
        Spinner preset = (Spinner) list(filtered).findViewById(R.id.spinnerKategori);
        assertEquals("sudah-publish", preset.getSelectedItem());

        // Publishing happens from the first, unfiltered list, and the detail screen answers by
        // opening the "sudah-publish" list.
        AdminGoodNewsActivity sudah = list(publish(belum, judul[10]));
        assertEquals("sudah-publish", sudah.getIntent().getStringExtra("getItem"));
        ListView published = (ListView) sudah.findViewById(R.id.listView);
        int at = find(published, judul[10]);
        assertEquals("Status : sudah-publish", text(published, at, R.id.tvKeterangan));
    }

    @Test
    public void publishedNewsListLoadsMoreAndOpensItsSlides() throws Exception {
        String[] judul = titles(11);
        AdminGoodNewsSlider1Activity s1 = addNews(Robolectric.setupActivity(AdminGoodNewsTambahActivity.class), judul);
        // Slide 1 sends a photo, slide 2 is skipped and slide 3 sends one, which produces the
        // empty slide_poto2 checked below.
        Activity s3 = slider(slider(s1, AdminGoodNewsSlider2Activity.class, true), AdminGoodNewsSlider3Activity.class, false);
        AdminGoodNewsActivity belum = list(slider(s3, AdminGoodNewsActivity.class, true).getIntent());
        ListView admin = (ListView) belum.findViewById(R.id.listView);
        // Loading the second page makes judul[0] findable so every title can be published.
        loadMore(admin);
        for (String j : judul) {
            publish(belum, j);
        }

        BeritaActivity berita = Robolectric.setupActivity(BeritaActivity.class);
        ListView lv = (ListView) berita.findViewById(R.id.listView);
        // The adapter is set only when the first page arrives.
        TestSupport.waitFor(() -> lv.getAdapter() != null);
        assertEquals(10, rows(lv));
        assertEquals(judul[10], text(lv, 0, R.id.tvJudul));
        assertEquals(-1, find(lv, judul[0]));
        loadMore(lv);
        assertEquals(10, find(lv, judul[0]));

        lv.performItemClick(lv.getAdapter().getView(0, null, lv), 0, 0);
        Intent open = next(berita, BeritaDetailActivity.class);
        Berita item = (Berita) lv.getAdapter().getItem(0);
        assertEquals(judul[10], open.getStringExtra("judul_berita"));
        assertEquals(item.waktu_publish, open.getStringExtra("waktu_publish"));
        // The body reaches the detail screen as HTML: the newline became <br> and the angle
        // brackets are escaped; tvIsi renders it back to the typed text.
        assertEquals("Isi " + judul[10] + "<br>baris &lt;2&gt;", open.getStringExtra("isi_berita_html"));
        assertEquals(item.slide_poto1, open.getStringExtra("slide_poto1"));
        assertEquals("", open.getStringExtra("slide_poto2"));
        assertEquals(item.slide_poto3, open.getStringExtra("slide_poto3"));
        // A missing slide reaches the extras as "null" (""+null) when the backend omits it.
        open.putExtra("slide_poto4", "null");

        BeritaDetailActivity detail = Robolectric.buildActivity(BeritaDetailActivity.class, open).setup().get();
        assertEquals(judul[10], ((TextView) detail.findViewById(R.id.tvJudul)).getText().toString());
        assertEquals(item.waktu_publish, ((TextView) detail.findViewById(R.id.tvWaktuPublish)).getText().toString());
        assertEquals("Isi " + judul[10] + "\nbaris <2>", ((TextView) detail.findViewById(R.id.tvIsi)).getText().toString());
        // Slides with a URL are shown; the empty slide 2 and the "null" slide 4 are hidden.
        int[] shown = {View.VISIBLE, View.GONE, View.VISIBLE, View.GONE};
        int[] ids = {R.id.ivSlide1, R.id.ivSlide2, R.id.ivSlide3, R.id.ivSlide4};
        for (int i = 0; i < 4; i++) {
            assertEquals("slide " + (i + 1), shown[i], detail.findViewById(ids[i]).getVisibility());
        }
    }

    @Test
    public void addRefusesEmptyFieldsAndSliderRefusesSendingWithoutPhotoButSkips() {
        AdminGoodNewsTambahActivity add = Robolectric.setupActivity(AdminGoodNewsTambahActivity.class);
        TextInputLayout judulLayout = (TextInputLayout) add.findViewById(R.id.input_layout_judul);
        TextInputLayout isiLayout = (TextInputLayout) add.findViewById(R.id.input_layout_isi);
        add.findViewById(R.id.btnSimpan).performClick();
        assertEquals("Judul Kosong", judulLayout.getError());
        ((EditText) add.findViewById(R.id.etJudul)).setText(titles(1)[0]);
        ((EditText) add.findViewById(R.id.etIsi)).setText("  ");
        add.findViewById(R.id.btnSimpan).performClick();
        // The title error is cleared on the next submit once the title is filled.
        assertNull(judulLayout.getError());
        assertEquals("Isi Berita Kosong", isiLayout.getError());
        // The backend takes an empty body; had it been sent, its slider screen would start first.
        ((EditText) add.findViewById(R.id.etIsi)).setText("Isi");
        add.findViewById(R.id.btnSimpan).performClick();
        AdminGoodNewsSlider1Activity s1 = Robolectric.buildActivity(AdminGoodNewsSlider1Activity.class,
                next(add, AdminGoodNewsSlider1Activity.class)).setup().get();
        // After idling, nothing else has been started, so one valid submit starts exactly one
        // slider screen.
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(add).peekNextStartedActivity());

        s1.findViewById(R.id.btnKirim).performClick();
        // Sending without a photo shows the message as a toast and as the field error and starts
        // nothing; skipping still moves on, passing the same news id.
        assertEquals("Silahkan upload Foto", ShadowToast.getTextOfLatestToast());
        assertEquals("Silahkan upload Foto", ((TextInputLayout) s1.findViewById(R.id.input_layout_foto)).getError());
        assertNull(shadowOf(s1).peekNextStartedActivity());
        s1.findViewById(R.id.btnLewati).performClick();
        Intent s2 = next(s1, AdminGoodNewsSlider2Activity.class);
        assertEquals(s1.getIntent().getStringExtra("KirimIdBerita"), s2.getStringExtra("KirimIdBerita"));
    }

    @Test
    public void sliderStepsAskForPhotoPermissionsAndSendOnceGranted() throws Exception {
        String[] perms = {READ_EXTERNAL_STORAGE, WRITE_EXTERNAL_STORAGE, CAMERA};
        // Denied before the add screen opens, so the first slider step has to ask.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(perms);
        Activity step = addNews(Robolectric.setupActivity(AdminGoodNewsTambahActivity.class), titles(1));
        for (Class<? extends Activity> nextCls : Arrays.asList(AdminGoodNewsSlider2Activity.class,
                AdminGoodNewsSlider3Activity.class, AdminGoodNewsActivity.class)) {
            // The photo view stays disabled until the permissions are granted; the send button is
            // enabled afterwards.
            assertFalse(step.findViewById(R.id.ivFoto).isEnabled());
            ShadowActivity.PermissionsRequest asked = shadowOf(step).getLastRequestedPermission();
            assertEquals(Arrays.asList(perms), Arrays.asList(asked.requestedPermissions));
            shadowOf(step).getNextStartedActivity(); // the system's permission prompt
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(perms);
            // The zero-filled array reports PERMISSION_GRANTED (0) for all three permissions.
            step.onRequestPermissionsResult(asked.requestCode, perms, new int[3]);
            assertTrue(step.findViewById(R.id.btnKirim).isEnabled());
            // Each step is opened again without the permissions, and sends its photo once granted.
            shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(perms);
            // The permissions are denied again before the next screen opens, so each step repeats
            // the request.
            step = slider(step, nextCls, true);
        }
    }

    // ---- steps through the app's screens ----

    private static String[] titles(int n) {
        String[] t = new String[n];
        // nanoTime separates runs and the "-i" suffix separates titles within a run, in creation
        // order.
        long now = System.nanoTime();
        for (int i = 0; i < n; i++) {
            t[i] = "Judul " + now + "-" + i;
        }
        return t;
    }

    /** Waits for the next started activity, checks its class and consumes it. */
    private static Intent next(Activity from, Class<?> cls) {
        TestSupport.waitForStart(from);
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /** Submits each title on the add screen; opens the slider-1 screen of the last (newest) one. */
    private static AdminGoodNewsSlider1Activity addNews(AdminGoodNewsTambahActivity add, String... judul) {
        // Stays null when no titles are given; every caller passes at least one.
        Intent intent = null;
        for (String j : judul) {
            ((EditText) add.findViewById(R.id.etJudul)).setText(j);
            ((EditText) add.findViewById(R.id.etIsi)).setText("Isi " + j + "\nbaris <2>");
            add.findViewById(R.id.btnSimpan).performClick();
            intent = next(add, AdminGoodNewsSlider1Activity.class);
        }
        // Only the last intent is opened, so the earlier items never get slider photos.
        return Robolectric.buildActivity(AdminGoodNewsSlider1Activity.class, intent).setup().get();
    }

    /** A slider step: picks a gallery photo and sends it, or skips; opens the screen that follows. */
    private static Activity slider(Activity step, Class<? extends Activity> nextCls, boolean photo) throws Exception {
        if (photo) {
            step.findViewById(R.id.ivFoto).performClick();
            ShadowDialog.getLatestDialog().findViewById(R.id.btnGaleri).performClick();
            // The pick is read from the plain started queue, and that same Intent is passed to
            // receiveResult.
            Intent pick = shadowOf(step).getNextStartedActivity();
            assertEquals(Intent.ACTION_PICK, pick.getAction());
            shadowOf(step).receiveResult(pick, Activity.RESULT_OK,
                    new Intent().setData(Uri.fromFile(TestSupport.photo(step))));
            step.findViewById(R.id.btnKirim).performClick();
        } else {
            step.findViewById(R.id.btnLewati).performClick();
        }
        // next waits for the start, since sending a photo completes asynchronously.
        return Robolectric.buildActivity(nextCls, next(step, nextCls)).setup().get();
    }

    /** Opens a news list screen and waits for its first list. */
    private static AdminGoodNewsActivity list(Intent intent) {
        AdminGoodNewsActivity a = Robolectric.buildActivity(AdminGoodNewsActivity.class, intent).setup().get();
        ListView lv = (ListView) a.findViewById(R.id.listView);
        // Returns only after the first page has replaced the empty list.
        TestSupport.waitFor(() -> lv.getAdapter() != null);
        return a;
    }

    /** Taps the item on the admin list, sets it "sudah-publish" on the detail screen; the list it opens. */
    private static Intent publish(AdminGoodNewsActivity list, String judul) {
        ListView lv = (ListView) list.findViewById(R.id.listView);
        int at = find(lv, judul);
        // The item id passed is the position, matching FunDapter's getItemId.
        lv.performItemClick(lv.getAdapter().getView(at, null, lv), at, at);
        AdminGoodNewsDetailActivity detail = Robolectric.buildActivity(AdminGoodNewsDetailActivity.class,
                next(list, AdminGoodNewsDetailActivity.class)).setup().get();
        ((Spinner) detail.findViewById(R.id.spinnerKategori)).setSelection(1);
        detail.findViewById(R.id.btnUpdate).performClick();
        return next(detail, AdminGoodNewsActivity.class);
    }

    /** Taps the "Load More" footer and waits for the list that comes back. */
    private static void loadMore(ListView lv) {
        ListAdapter before = lv.getAdapter();
        // The last adapter position is the footer. The screen answers a click on it with a new
        // adapter, which waitFor detects by identity.
        before.getView(before.getCount() - 1, null, lv).performClick();
        TestSupport.waitFor(() -> lv.getAdapter() != before);
    }

    private static int rows(ListView lv) {
        // The adapter's count includes the footer, so it is taken off to count real rows.
        return lv.getAdapter().getCount() - lv.getFooterViewsCount();
    }

    private static String text(ListView lv, int position, int id) {
        // A null convertView makes the adapter inflate a fresh row, so the text read does not
        // depend on recycled views.
        return ((TextView) lv.getAdapter().getView(position, null, lv).findViewById(id)).getText().toString();
    }

    private static int find(ListView lv, String judul) {
        // Returns -1 when the title is not among the pages loaded so far.
        for (int i = 0; i < rows(lv); i++) {
            if (judul.equals(((Berita) lv.getAdapter().getItem(i)).judul_berita)) {
                return i;
            }
        }
        return -1;
    }
}
