/*
 * Reports whether the device has a connected active network, read through the application object's
 * connectivity service.
 */
package com.alsavo.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.alsavo.ui.context.DDUIApplication;

/**
 * Device state helpers.
 */
public class DDUtil {

    /** Whether the active network is connected. */
    public static boolean isConnected() {
        ConnectivityManager cm = (ConnectivityManager) DDUIApplication.app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing service and no active network both give false rather than throwing.
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }
}
