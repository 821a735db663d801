package com.renvoto.xiangguoedu;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;

import com.renvoto.xiangguoedu.network.Backend;
import com.renvoto.xiangguoedu.network.Net;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.List;
import java.util.ArrayList;

import okhttp3.mockwebserver.RecordedRequest;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * Test helper: lays a list out to read its rows, pulls to refresh, ends a scroll, taps what opens a screen;
 * hosts a fragment, taps and lets the requests finish, reads what was sent.
 */
class Rows {
    /**
     * Runs pending main-thread work, then lays the list out on a 1080x4000 area so rows get bound.
     * A position outside that area has no holder and fails with a NullPointerException.
     */
    static View row(RecyclerView rv, int position) {
        shadowOf(Looper.getMainLooper()).idle();
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1080, 4000);
        return rv.findViewHolderForAdapterPosition(position).itemView;
    }

    /** Binds the first row's view to another item, as a scrolled list reuses it, and returns that view. */
    static View rebound(RecyclerView list, int item) {
        RecyclerView.ViewHolder first = list.getChildViewHolder(row(list, 0));
        list.getAdapter().bindViewHolder(first, item);
        return first.itemView;
    }

    static View row(Activity activity, int list, int position) {
        return row((RecyclerView) activity.findViewById(list), position);
    }

    static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    static String text(Activity activity, int id) {
        return text(activity.getWindow().getDecorView(), id);
    }

    static int count(View list) {
        return ((RecyclerView) list).getAdapter().getItemCount();
    }

    static void refresh(View layout) throws Exception {
        // SwipeRefreshLayout has no public way to fire its listener, so the private field is read
        // by reflection. This ties the helper to the support library's field name.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(layout)).onRefresh();
    }

    /** A scroll that comes to rest: the list reports SCROLL_STATE_IDLE. */
    static void scrollStops(View list) {
        ((RecyclerView) list).smoothScrollBy(0, 10);
        ((RecyclerView) list).stopScroll();
    }

    /** Taps the view and returns the Intent of the screen its activity started, checking which. */
    static Intent opens(View button, Class<? extends Activity> screen) {
        button.performClick();
        // The view's context must be the Activity itself; a wrapped context fails the cast.
        Intent next = shadowOf((Activity) button.getContext()).getNextStartedActivity();
        assertEquals(screen.getName(), next.getComponent().getClassName());
        return next;
    }

    /** The texts of one view in every row, joined by "|". */
    static String texts(RecyclerView list, int id) {
        StringBuilder texts = new StringBuilder();
        // Lays the list out again for each row. Rows below the 4000-pixel area cannot be read.
        for (int i = 0; i < count(list); i++) {
            texts.append(i > 0 ? "|" : "").append(text(row(list, i), id));
        }
        return texts.toString();
    }

    /** Taps the view and lets the requests it makes finish. */
    static void tap(View view) {
        view.performClick();
        Net.settle();
    }

    static void tap(Activity activity, int id) {
        tap(activity.findViewById(id));
    }

    static FragmentActivity host(Fragment fragment) {
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // commitNow adds the fragment at once, so its view exists before its first requests are
        // let finish.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        Net.settle();
        return host;
    }

    /** The decoded query of a request. */
    static String query(RecordedRequest request) {
        return request.getRequestUrl().query();
    }

    /** The decoded query of the latest request to the path. */
    static String last(Backend backend, String path) {
        List<RecordedRequest> requests = backend.to(path);
        // Fails if no request reached the path.
        return query(requests.get(requests.size() - 1));
    }

    /** The app's local broadcasts of the action from now on, as they arrive. */
    static List<Intent> heard(String action) {
        final List<Intent> heard = new ArrayList<>();
        // The receiver is never unregistered; the list keeps growing for the rest of the test.
        LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication()).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                heard.add(intent);
            }
        }, new IntentFilter(action));
        return heard;
    }

    static String body(Backend backend, String path) {
        // Reads the body of the first request to the path only.
        return backend.to(path).get(0).getBody().readUtf8();
    }
}
