/*
 * Drives ShopListActivity under Robolectric against a MockWebServer that answers the category
 * product endpoint, checking paging and refresh through the rows it shows. Each test opens the
 * activity, lets Net.settle finish pending calls, then simulates scroll stops through Rows and
 * reads the recorded requests back from Backend. Every products(2) answer adds two rows, so row
 * counts of 2 and 4 tell how many pages are on screen. The later tests check that a stop asks for
 * a page only when none is pending, and that a failed page is asked for again.
 */
package com.renvoto.xiangguoedu;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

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

@RunWith(RobolectricTestRunner.class)
public class ShopListActivityTest {
    @Rule
    public MockWebServer server = new MockWebServer();

    @Test
    public void listsTheCategorysProductsPagesRefreshesAndOpensOne() throws Exception {
        Backend backend = Backend.on(server).answer("shop/product/getProductListByCategoryId", ShopFragmentTest.products(2));
        // The category id travels as a long extra; the request's categoryId=3 shows the activity
        // reads it.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ShopListActivity.class).putExtra("id", Long.valueOf("3"));
        Activity activity = Robolectric.buildActivity(ShopListActivity.class, intent).setup().get();
        Net.settle();
        View row = Rows.row(activity, R.id.shop_list, 1);
        assertEquals("商品2 2.5", Rows.text(row, R.id.name) + " " + Rows.text(row, R.id.content));

        View list = activity.findViewById(R.id.shop_list);
        Rows.scrollStops(list);
        Net.settle();
        // Two products per page: the first page plus the one asked for at the stop give 4 rows.
        assertEquals(4, Rows.count(list));
        Rows.refresh(activity.findViewById(R.id.shoplist_sw));
        Net.settle();
        // A refresh drops the paged rows and shows one page of two again.
        assertEquals(2, Rows.count(list));
        // Request 0 is the first page and request 2 is the refresh, so request 1 is the page-2
        // call made at the scroll stop.
        assertEquals("/shop/product/getProductListByCategoryId?categoryId=3&type=0&page=2",
                backend.to("shop/product/getProductListByCategoryId").get(1).getPath());
        row = Rows.row(activity, R.id.shop_list, 1);
        assertEquals(2L, Rows.opens(row.findViewById(R.id.shop_btn), ShopDetailActivity.class).getLongExtra("id", 0));
    }

    @Test
    public void aStopWhileAPageIsPendingAsksForNoOther() {
        Backend backend = Backend.on(server).answer("shop/product/getProductListByCategoryId", ShopFragmentTest.products(2));
        Activity activity = Robolectric.buildActivity(ShopListActivity.class).setup().get();
        Net.settle();
        View list = activity.findViewById(R.id.shop_list);
        Rows.scrollStops(list);
        // The second stop comes before Net.settle, while page 2 is still pending, so it must not
        // start a third request.
        Rows.scrollStops(list);
        Net.settle();
        assertEquals(2, backend.to("shop/product/getProductListByCategoryId").size());
        assertEquals(4, Rows.count(list));
    }

    @Test
    public void aFailedOrRefusedPageIsToldAndAskedAgainAtTheNextStop() {
        Backend backend = Backend.on(server).answer("shop/product/getProductListByCategoryId", ShopFragmentTest.products(2));
        Activity activity = Robolectric.buildActivity(ShopListActivity.class).setup().get();
        Net.settle();
        View list = activity.findViewById(R.id.shop_list);
        backend.answer("shop/product/getProductListByCategoryId", "");
        Rows.scrollStops(list);
        Net.settle();
        assertEquals("网络错误", ShadowToast.getTextOfLatestToast());
        backend.answer("shop/product/getProductListByCategoryId", "{\"status\":500,\"msg\":\"服务器忙\"}");
        Rows.scrollStops(list);
        Net.settle();
        assertEquals("服务器忙", ShadowToast.getTextOfLatestToast());
        backend.answer("shop/product/getProductListByCategoryId", ShopFragmentTest.products(2));
        Rows.scrollStops(list);
        Net.settle();
        // Requests 1 and 2 failed, so request 3 still asks for page 2: a failed or refused page
        // leaves the page number where it was.
        assertEquals("2", backend.to("shop/product/getProductListByCategoryId").get(3).getRequestUrl().queryParameter("page"));
        assertEquals(4, Rows.count(list));
    }
}
