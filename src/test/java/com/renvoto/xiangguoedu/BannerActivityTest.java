/*
 * Checks that the banner page shows the banner it is handed. A ScrollImg is parsed from JSON with
 * Gson and passed in the "data" extra. The test then reads the title view and the URL the page's
 * WebView last loaded.
 */
package com.renvoto.xiangguoedu;

import android.content.Intent;
import android.webkit.WebView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.renvoto.xiangguoedu.model.ScrollImg;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class BannerActivityTest {
    @Test
    public void showsTheBannersPage() {
        // Gson fills only the fields named in the JSON, here name and url, so these two values are
        // all the page gets to show.
        ScrollImg banner = new Gson().fromJson("{\"name\":\"暑期班招生\",\"url\":\"http://127.0.0.1:8080/files/summer.html\"}", ScrollImg.class);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BannerActivity.class).putExtra("data", banner);
        BannerActivity activity = Robolectric.buildActivity(BannerActivity.class, intent).setup().get();

        assertEquals("暑期班招生", ((TextView) activity.findViewById(R.id.zsklist_title)).getText().toString());
        // Robolectric's WebView shadow records the URL given to loadUrl instead of fetching it, so
        // nothing has to listen at that address.
        assertEquals("http://127.0.0.1:8080/files/summer.html", shadowOf((WebView) activity.findViewById(R.id.zhishiku_content)).getLastLoadedUrl());
    }
}
