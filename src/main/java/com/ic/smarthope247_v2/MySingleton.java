/*
 * Lazily creates one Volley RequestQueue per process and hands it out through the synchronized
 * getInstance. The queue is built from the application context, and
 * AppController.addToRequestQueue is one caller that feeds it.
 */
package com.ic.smarthope247_v2;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

/**
 * Holds the app-wide Volley request queue.
 */
public class MySingleton {

    private static MySingleton mInstance;
    private RequestQueue requestQueue;
    private Context mCtx;

    private MySingleton(Context context) {
        // Keeping the application context rather than the caller's lets an activity passed to
        // getInstance be collected after it finishes.
        mCtx = context.getApplicationContext();
        requestQueue = getRequestQueue();
    }

    public static synchronized MySingleton getInstance(Context context) {
        if (mInstance == null) {
            mInstance = new MySingleton(context);
        }
        return mInstance;
    }

    public RequestQueue getRequestQueue() {
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(mCtx);
        }
        return requestQueue;
    }

    public <T> void addToRequestQueue(Request<T> request) {
        getRequestQueue().add(request);
    }
}
