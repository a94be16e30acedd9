/*
 * Reports whether the device has a connected default network, asked through the system
 * ConnectivityManager; the form screens call it before sending and show the no-internet snackbar
 * when it returns false.
 */
package com.beltafen.updatedcodedudemoney.Constants;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class InternetConnectionDetector {

    /**
     * True when the device has an active, connected network.
     */
    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = connectivityManager.getActiveNetworkInfo();
        // getActiveNetworkInfo returns null when there is no default network at all, so the null
        // check comes first.
        return activeNetwork != null && activeNetwork.isConnected();
    }
}
