/*
 * Application subclass that stores itself in a static field when it is created and forwards tagged
 * Volley requests to the MySingleton queue. getInstance returns null until onCreate has run.
 */
package com.ic.smarthope247_v2.app;

import android.text.TextUtils;

import com.android.volley.Request;
import com.ic.smarthope247_v2.HopeApp;
import com.ic.smarthope247_v2.MySingleton;

/**
 * The application class. HopeApp starts HopeService; this adds the shared request queue access.
 */
public class AppController extends HopeApp {

    public static final String TAG = AppController.class.getSimpleName();

    private static AppController mInstance;

    @Override
    public void onCreate() {
        super.onCreate();
        mInstance = this;
    }

    public static synchronized AppController getInstance() {
        return mInstance;
    }

    public <T> void addToRequestQueue(Request<T> req, String tag) {
        // A null or empty tag falls back to the class name, so every request queued here carries a
        // tag that a cancel-by-tag call can match.
        req.setTag(TextUtils.isEmpty(tag) ? TAG : tag);
        MySingleton.getInstance(this).addToRequestQueue(req);
    }
}
