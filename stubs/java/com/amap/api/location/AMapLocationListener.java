/*
 * Stand-in for the AMap location SDK (a device service): receives the client's answers.
 */
package com.amap.api.location;

public interface AMapLocationListener {
    void onLocationChanged(AMapLocation location);
}
