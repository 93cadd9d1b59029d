package com.anuja.chkinternet;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Stand-in for the connectivity-check library, which no registry serves: only the constructor and
 * the member that the app calls.
 */
public class CheckInternet {

    private Context context;

    public CheckInternet(Context context) {
        this.context = context;
    }

    /**
     * True when the active network is connected; false when there is no active network.
     */
    public boolean isConnected(ConnectivityManager connectivityManager) {
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        return networkInfo != null && networkInfo.isConnected();
    }
}
