/*
 * request reads the last known fix from LocationManager without starting location updates, then
 * reverse-geocodes it on a new thread and posts a BDLocation with the coordinates and address to
 * the listener on the main thread. With no fix the listener gets null, also posted to the main
 * thread.
 */
package com.alsavo.loc;

import android.content.Context;
import android.location.Address;
import android.location.Criteria;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import com.alsavo.ui.context.DDUIApplication;
import com.baidu.location.BDLocation;

import java.util.List;

/**
 * One fix from the host's location service with the geocoder's address, delivered on the main thread.
 */
public class GPS {

    private static Geocoder geocoder;

    /** The host's geocoder, one instance for every request. */
    public static synchronized Geocoder geocoder() {
        if (geocoder == null) {
            geocoder = new Geocoder(DDUIApplication.app);
        }
        return geocoder;
    }

    public static void request(final OnGetLocation listener) {
        final Handler main = new Handler(Looper.getMainLooper());
        final Location fix = lastFix();
        if (fix == null) {
            // Posted rather than called directly, so the listener runs on the main thread in both
            // outcomes.
            main.post(() -> listener.getLocation(null));
            return;
        }
        // The geocoder call blocks on the network, so it runs off the calling thread.
        new Thread(() -> {
            BDLocation result = new BDLocation();
            result.setLatitude(fix.getLatitude());
            result.setLongitude(fix.getLongitude());
            try {
                List<Address> list = geocoder().getFromLocation(fix.getLatitude(), fix.getLongitude(), 1);
                if (list != null && !list.isEmpty()) {
                    result.setAddrStr(list.get(0).getAddressLine(0));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (result.getAddrStr() == null) {
                // Fallback address is the coordinates to five decimals; latitude 31.23041 and
                // longitude 121.4737 give "31.23041,121.47370".
                result.setAddrStr(String.format("%.5f,%.5f", fix.getLatitude(), fix.getLongitude()));
            }
            main.post(() -> listener.getLocation(result));
        }).start();
    }

    private static Location lastFix() {
        try {
            LocationManager lm = (LocationManager) DDUIApplication.app.getSystemService(Context.LOCATION_SERVICE);
            // Tries the best enabled provider, then GPS, then network, returning the first
            // non-null last fix; a null best provider is skipped.
            String best = lm.getBestProvider(new Criteria(), true);
            for (String p : new String[] {best, LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
                Location l = p == null ? null : lm.getLastKnownLocation(p);
                if (l != null) {
                    return l;
                }
            }
        } catch (SecurityException | IllegalArgumentException e) {
            e.printStackTrace();
        }
        return null;
    }
}
