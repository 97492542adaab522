/*
 * Checks the start path in order: the application queues a start of HopeService, which runs in the
 * foreground once started; MainActivity without a session hands off to LoginActivity; after
 * TestSupport.login, which talks to the backend and waits up to 20 s, MainActivity stays on home
 * and its news button opens BeritaActivity.
 */
package com.ic.smarthope247_v2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/** The application starts its service; the launcher opens login or home. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartTest {

    @Test
    public void launcherOpensLoginThenHomeAfterLogin() {
        Application app = RuntimeEnvironment.getApplication();
        Intent service = shadowOf(app).getNextStartedService();
        assertEquals(HopeService.class.getName(), service.getComponent().getClassName());
        // Drives onStartCommand with flags 0 and start id 1; the assert relies on it posting a
        // foreground notification.
        HopeService running = Robolectric.buildService(HopeService.class, service).create().startCommand(0, 1).get();
        assertNotNull(shadowOf(running).getLastForegroundNotification());

        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        TestSupport.login(TestSupport.ADMIN_PHONE, TestSupport.ADMIN_PASSWORD);
        MainActivity home = Robolectric.setupActivity(MainActivity.class);
        // The queue is empty here because TestSupport.login already took the start of MainActivity
        // from the shared queue.
        assertTrue(shadowOf(home).getNextStartedActivity() == null);
        home.findViewById(R.id.idBerita).performClick();
        assertEquals(BeritaActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }
}
