package com.soltarex.angloindianassociation.app;

import android.app.Application;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

/**
 * The application class (registered in the manifest). It holds the one Volley queue that every
 * screen sends its requests through.
 */
public class AppController extends Application {

    private static AppController mInstance;

    private RequestQueue mRequestQueue;

    @Override
    public void onCreate() {
        super.onCreate();
        // getInstance returns null until the framework has run this, so requests cannot be queued
        // before the application is created.
        mInstance = this;
    }

    public static synchronized AppController getInstance() {
        return mInstance;
    }

    /**
     * The queue is made on first use from the application context, so it does not hold on to any
     * activity.
     */
    private RequestQueue getRequestQueue() {
        if (mRequestQueue == null) {
            mRequestQueue = Volley.newRequestQueue(getApplicationContext());
        }
        return mRequestQueue;
    }

    /**
     * Tags the request, so requests with the same tag can be cancelled together, and queues it.
     */
    public <T> void addToRequestQueue(Request<T> req, String tag) {
        req.setTag(tag);
        getRequestQueue().add(req);
    }

    /**
     * Cancels the queued and running requests with this tag; their callbacks are then not called.
     * Screens call it when they are destroyed, so no reply reaches a screen that is gone.
     */
    public void cancelPendingRequests(Object tag) {
        // If the queue was never made, nothing was queued. Checking first also avoids creating a
        // queue only to cancel on it.
        if (mRequestQueue != null) {
            mRequestQueue.cancelAll(tag);
        }
    }
}
