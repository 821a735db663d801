package com.renvoto.xiangguoedu.baseCommon;

import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.widget.Toast;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;

/**
 * Base of the app's screens: the shared preferences that hold the remembered user, a progress
 * dialog, toasts, logging and the location client.
 */
public class BaseActivity extends AppCompatActivity {
    /**
     * Uses the runtime class, so each subclass logs under its own name.
     */
    public String TAG = getClass().getSimpleName();
    protected SharedPreferences pref;
    protected SharedPreferences.Editor editor;
    protected ProgressDialog progressDialog;
    protected AMapLocationClient mLocationClient;
    protected AMapLocation myLocation;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The default preferences are shared by every screen built on this class.
        pref = PreferenceManager.getDefaultSharedPreferences(this);
        progressDialog = new ProgressDialog(this);
        // The application context keeps the location client from holding this activity.
        mLocationClient = new AMapLocationClient(getApplicationContext());
    }

    public void showToast(String msg) {
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
    }

    public void printLogI(String msg) {
        Log.i(TAG, msg);
    }

    /** Asks the location client for a fix; it answers through the listener set on it. */
    protected void startLocation() {
        mLocationClient.startLocation();
    }
}
