/*
 * Stand-in for the AMap location SDK (a device service). It answers startLocation with Android's
 * last known location (GPS, then network), or with an error code when there is none or the
 * permission is missing.
 */
package com.amap.api.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

public class AMapLocationClient {
    /** No fix known to the device. */
    public static final int ERROR_NO_FIX = 1;
    /** The app may not read the location. */
    public static final int ERROR_NO_PERMISSION = 2;

    private final Context context;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private AMapLocationListener listener;

    public AMapLocationClient(Context context) {
        this.context = context;
    }

    public void setLocationListener(AMapLocationListener listener) {
        this.listener = listener;
    }

    public void startLocation() {
        final AMapLocation answer = locate();
        // Answers once per startLocation. AMap's client, by default, keeps locating until
        // stopLocation.
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onLocationChanged(answer);
                }
            }
        });
    }

    public void stopLocation() {
        handler.removeCallbacksAndMessages(null);
    }

    public void onDestroy() {
        stopLocation();
        listener = null;
    }

    private AMapLocation locate() {
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        try {
            for (String provider : new String[]{LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
                Location location = manager.getLastKnownLocation(provider);
                if (location != null) {
                    return new AMapLocation(location, 0);
                }
            }
        } catch (SecurityException e) {
            return new AMapLocation(new Location(""), ERROR_NO_PERMISSION);
        }
        return new AMapLocation(new Location(""), ERROR_NO_FIX);
    }
}
