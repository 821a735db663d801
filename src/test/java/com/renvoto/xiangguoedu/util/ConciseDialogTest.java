package com.renvoto.xiangguoedu.util;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ConciseDialogTest {
    @Test
    public void showsItsLayoutAndHandsItToOnComplete() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        final View[] ready = new View[1];
        ConciseDialog dialog = ConciseDialog.newInstance(android.R.layout.simple_list_item_1, new ConciseDialog.ReadyListener() {
            @Override
            public void onComplete(View view) {
                ((TextView) view.findViewById(android.R.id.text1)).setText("有新版本");
                ready[0] = view;
            }

            @Override
            public void onError(String message) {
                fail(message);
            }
        }).gravity(ConciseDialog.DialogGravity.MIDDLE).height(0.3f).matchWidth(true);
        dialog.show(activity.getFragmentManager(), "updateDialog");
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(dialog.getDialog().isShowing());
        assertSame(ready[0], dialog.getView());
        assertTrue(dialog.getDialog().getWindow().getDecorView().findViewById(android.R.id.text1).isShown());
    }
}
