/*
 * Builds KefuDetailActivity through Robolectric's full setup, clicks its back view, and checks
 * that this one click leaves the activity finishing.
 */
package com.renvoto.xiangguoedu;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class KefuDetailActivityTest {
    @Test
    public void opensAndGoesBack() {
        KefuDetailActivity activity = Robolectric.buildActivity(KefuDetailActivity.class).setup().get();
        activity.findViewById(R.id.back).performClick();
        assertTrue(activity.isFinishing());
    }
}
