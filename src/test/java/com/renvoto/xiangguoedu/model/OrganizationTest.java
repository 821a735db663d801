/*
 * Checks that an Organization parsed from JSON keeps its silist image paths after being written to
 * a Parcel and read back through CREATOR.
 */
package com.renvoto.xiangguoedu.model;

import android.os.Parcel;

import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class OrganizationTest {
    @Test
    public void itsImagesCrossAParcel() {
        Organization organization = new Gson().fromJson("{\"silist\":[{\"path\":\"img/a.jpg\"}]}", Organization.class);
        Parcel parcel = Parcel.obtain();
        organization.writeToParcel(parcel, 0);
        // The position must be rewound to zero first; otherwise createFromParcel would start
        // reading at the end of the written data.
        parcel.setDataPosition(0);
        assertEquals("img/a.jpg", Organization.CREATOR.createFromParcel(parcel).getSilist().get(0).getPath());
    }
}
