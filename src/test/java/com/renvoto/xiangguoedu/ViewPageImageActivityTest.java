/*
 * Launches the image pager with three image paths and a start index of 1, then checks that the
 * adapter holds all three pages, that the pager opens on the page at that index, and that the
 * support action bar is hidden.
 */
package com.renvoto.xiangguoedu;

import android.content.Intent;
import android.support.v4.view.ViewPager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;

import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class ViewPageImageActivityTest {
    @Test
    public void pagesThroughThePassedImagesFromTheGivenIndex() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ViewPageImageActivity.class)
                .putExtra("data", new ArrayList<>(Arrays.asList("a.png", "b.png", "c.png"))).putExtra("index", 1);
        ViewPageImageActivity page = Robolectric.buildActivity(ViewPageImageActivity.class, intent).setup().get();
        ViewPager pager = (ViewPager) page.findViewById(R.id.viewpage);
        // Count and current item are joined into one string so a single assert reports both: three
        // paths and index 1 give "3 1".
        assertEquals("3 1", pager.getAdapter().getCount() + " " + pager.getCurrentItem());
        assertFalse(page.getSupportActionBar().isShowing());
    }
}
