/*
 * Robolectric tests of ShopDetailActivity. The screen fetches the product named by the Intent's id
 * and its slide images, and shows the name, price, HTML content and slider. Minus and plus buttons
 * set the quantity, and buying starts ShopOrderActivity with the product and the chosen quantity.
 * A 404 reply instead toasts the server's msg, and the buy button then starts nothing.
 */
package com.renvoto.xiangguoedu;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;

import com.daimajia.slider.library.SliderLayout;
import com.renvoto.xiangguoedu.model.Product;
import com.renvoto.xiangguoedu.network.Backend;
import com.renvoto.xiangguoedu.network.Net;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import okhttp3.mockwebserver.MockWebServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ShopDetailActivityTest {
    @Rule
    public MockWebServer server = new MockWebServer();

    @Test
    public void showsTheProductAndBuysTheChosenQuantity() {
        Backend backend = Backend.on(server).answer("shop/product/getProductDetail",
                "{\"status\":200,\"data\":{\"id\":7,\"name\":\"点读笔\",\"price\":299.0,\"content\":\"<p>说明</p>\"}}")
                .answer("shop/product/getScrollImgList", "{\"status\":200,\"list\":[{\"path\":\"i1.png\"}]}");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ShopDetailActivity.class).putExtra("id", Long.valueOf("7"));
        Activity activity = Robolectric.buildActivity(ShopDetailActivity.class, intent).setup().get();
        Net.settle();
        // The id extra 7 is sent as the productId query parameter.
        assertEquals("/shop/product/getProductDetail?productId=7", backend.to("shop/product/getProductDetail").get(0).getPath());
        assertEquals("点读笔 299.0", Rows.text(activity, R.id.shop_name) + " " + Rows.text(activity, R.id.shop_price));
        // The HTML content is loaded as data with a base URL, not fetched as a URL.
        assertEquals("<p>说明</p>", shadowOf((WebView) activity.findViewById(R.id.product_content)).getLastLoadDataWithBaseURL().data);
        // The slide path i1.png is resolved against the mock server's base URL.
        assertEquals(server.url("/i1.png").toString(), ((SliderLayout) activity.findViewById(R.id.sc_view)).getCurrentSlider().getUrl());

        // Minus at 1 keeps the quantity at 1; then plus, plus, minus gives 1+1+1-1 = 2.
        activity.findViewById(R.id.shop_jian).performClick();
        assertEquals("1", Rows.text(activity, R.id.num));
        activity.findViewById(R.id.shop_jia).performClick();
        activity.findViewById(R.id.shop_jia).performClick();
        activity.findViewById(R.id.shop_jian).performClick();
        assertEquals("2", Rows.text(activity, R.id.num));

        // Buying starts ShopOrderActivity with type 1 and a parcelable product list whose single
        // entry carries id 7 and buynum 2.
        Intent next = Rows.opens(activity.findViewById(R.id.ck_ljgm), ShopOrderActivity.class);
        assertEquals(1, next.getIntExtra("type", 0));
        Product product = next.<Product>getParcelableArrayListExtra("productlist").get(0);
        assertEquals("7 2", product.getId() + " " + product.getBuynum());
    }

    @Test
    public void aMissingProductShowsTheRefusalAndBuysNothing() {
        Backend.on(server).answer("shop/product/getProductDetail", "{\"status\":404,\"msg\":\"商品不存在\"}");
        // Built without any id extra, and the 404 reply's msg is toasted.
        Activity activity = Robolectric.buildActivity(ShopDetailActivity.class).setup().get();
        Net.settle();
        assertEquals("商品不存在", ShadowToast.getTextOfLatestToast());
        // With no product loaded, tapping buy starts no screen.
        activity.findViewById(R.id.ck_ljgm).performClick();
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
