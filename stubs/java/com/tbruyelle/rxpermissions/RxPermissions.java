/*
 * Stand-in for RxPermissions (com.tbruyelle.rxpermissions, on RxJava 1; not served here): asks
 * Android for runtime permissions and emits whether all of them are granted.
 */
package com.tbruyelle.rxpermissions;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;

import rx.Observable;
import rx.subjects.AsyncSubject;

public class RxPermissions {
    private final Context context;

    private RxPermissions(Context context) {
        this.context = context;
    }

    public static RxPermissions getInstance(Context context) {
        // This stub returns a new instance on every call. The library hands out one shared
        // instance.
        return new RxPermissions(context);
    }

    /**
     * True at once when all are granted. Otherwise an activity asks the user and the answer is
     * emitted; any other context emits false.
     */
    public Observable<Boolean> request(String... permissions) {
        if (granted(context, permissions)) {
            return Observable.just(true);
        }
        // This stub emits false for any context that is not an activity. The library asks through
        // its own activity from any context.
        if (!(context instanceof Activity) || Build.VERSION.SDK_INT < 23) {
            return Observable.just(false);
        }
        RequestFragment fragment = new RequestFragment();
        fragment.permissions = permissions;
        ((Activity) context).getFragmentManager().beginTransaction()
                .add(fragment, RequestFragment.class.getName()).commitAllowingStateLoss();
        return fragment.result;
    }

    static boolean granted(Context context, String[] permissions) {
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    /** A fragment without a view that makes the request and receives the answer. */
    public static class RequestFragment extends Fragment {
        final AsyncSubject<Boolean> result = AsyncSubject.create();
        String[] permissions;

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            if (permissions == null) {
                // Recreated by the system after the request it was made for: nothing to ask.
                getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
            } else {
                requestPermissions(permissions, 1);
            }
        }

        @Override
        public void onRequestPermissionsResult(int requestCode, String[] names, int[] grantResults) {
            result.onNext(granted(getActivity(), permissions));
            result.onCompleted();
            getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
        }
    }
}
