/*
 * Robolectric test that MyYQMActivity shows the invite code set on the logged-in user. setBarCode
 * is called on what Backend.login returns, before the activity is built from an explicit Intent,
 * and the code must then appear unchanged in yqm_yqm.
 */
package com.renvoto.xiangguoedu;

import android.content.Intent;
import android.widget.TextView;

import com.renvoto.xiangguoedu.network.Backend;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class MyYQMActivityTest {
    @Test
    public void showsTheUsersInviteCode() {
        Backend.login(1, 0).setBarCode("XG0001");
        MyYQMActivity activity = Robolectric.buildActivity(MyYQMActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MyYQMActivity.class)).setup().get();
        assertEquals("XG0001", ((TextView) activity.findViewById(R.id.yqm_yqm)).getText().toString());
    }
}
