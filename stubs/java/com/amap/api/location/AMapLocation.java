/*
 * Stand-in for the AMap location SDK (a device service): a fix taken from Android's own
 * LocationManager, with an error code when there is none.
 */
package com.amap.api.location;

import android.location.Location;

public class AMapLocation extends Location {
    private final int errorCode;

    public AMapLocation(Location location, int errorCode) {
        super(location);
        this.errorCode = errorCode;
    }

    /** 0 for a fix, otherwise why there is none. */
    public int getErrorCode() {
        return errorCode;
    }
}
