/*
 * Runs as a foreground service. On every start command it posts the same ongoing notification
 * through startForeground. From Android O it first creates a low-importance channel and uses the
 * platform builder; on older versions it uses the support NotificationCompat builder. Binding is
 * not supported.
 */
package com.ic.smarthope247_v2;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;

/**
 * The service HopeApp starts. It stays in the foreground with an ongoing notification.
 */
public class HopeService extends Service {

    /**
     * startForeground needs a non-zero id. Reusing the same id on each start replaces the
     * notification instead of adding another.
     */
    private static final int NOTIFICATION_ID = 247;
    private static final String CHANNEL_ID = "smarthope_service";

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        startForeground(NOTIFICATION_ID, buildNotification());
        // START_STICKY asks the system to recreate the service after killing it. The intent may
        // then be null, but it is not read here.
        return START_STICKY;
    }

    private Notification buildNotification() {
        String title = getString(R.string.app_name);
        String text = "Smart Hope 24/7 aktif";

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            // IMPORTANCE_LOW shows the notification without sound.
            NotificationChannel channel = new NotificationChannel(CHANNEL_ID, title, NotificationManager.IMPORTANCE_LOW);
            // Creating a channel whose id already exists has no effect, so repeating this on every
            // start does not add channels.
            manager.createNotificationChannel(channel);

            return new Notification.Builder(this, CHANNEL_ID)
                    .setSmallIcon(R.drawable.ic_notification)
                    .setContentTitle(title)
                    .setContentText(text)
                    .setOngoing(true)
                    .build();
        }

        // Pre-O path, where channels do not exist, so the single-argument compat builder is used.
        return new NotificationCompat.Builder(this)
                .setSmallIcon(R.drawable.ic_notification)
                .setContentTitle(title)
                .setContentText(text)
                .setOngoing(true)
                .build();
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means clients cannot bind; the service is only started.
        return null;
    }
}
