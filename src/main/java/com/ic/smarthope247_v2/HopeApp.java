/*
 * Starts HopeService whenever the app process is created; from Android O onward background apps
 * cannot use startService, so startForegroundService is used instead.
 */
package com.ic.smarthope247_v2;

import android.app.Application;
import android.content.Intent;
import android.os.Build;

public class HopeApp extends Application {

    @Override
    public void onCreate(){
        super.onCreate();

        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
            Intent intent=new Intent(this,HopeService.class);
            startForegroundService(intent);
        } else {
            Intent intent=new Intent(this,HopeService.class);
            startService(intent);
        }
    }

}
