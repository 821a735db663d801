/*
 * Robolectric tests of ShopFragment, hosted in a bare FragmentActivity. Its slides, categories,
 * recommended products and coupons come from four endpoints, and each row opens its own screen.
 * The recommended list pages on scroll: when a scroll comes to rest it asks for the next page, but
 * only after a full page of 10. A failed or refused page is toasted and asked for again at the
 * next stop. A pull to refresh starts over at page 1 and fetches the coupons again, and replies
 * arriving after the fragment is detached must throw nothing.
 */
package com.renvoto.xiangguoedu;

import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.daimajia.slider.library.SliderLayout;
import com.renvoto.xiangguoedu.network.Backend;
import com.renvoto.xiangguoedu.network.Net;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import okhttp3.mockwebserver.MockWebServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

@RunWith(RobolectricTestRunner.class)
public class ShopFragmentTest {
    @Rule
    public MockWebServer server = new MockWebServer();

    /** A page of n products with ids 1..n, priced i.5. */
    static String products(int n) {
        StringBuilder list = new StringBuilder();
        for (int i = 1; i <= n; i++) {
            // Each entry is {"id":i,"name":"商品i","price":i.5,"path":"p.png"}, so product 1 costs
            // 1.5.
            list.append(i > 1 ? "," : "").append("{\"id\":").append(i).append(",\"name\":\"商品").append(i)
                    .append("\",\"price\":").append(i).append(".5,\"path\":\"p.png\"}");
        }
        return "{\"status\":200,\"list\":[" + list + "]}";
    }

    /**
     * Adds a new ShopFragment to a bare host, lets its start-up requests finish, and returns the
     * fragment's root view.
     */
    private static View open() {
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, ShopFragment.newInstance()).commitNow();
        Net.settle();
        return host.getSupportFragmentManager().getFragments().get(0).getView();
    }

    @Test
    public void showsSlidesCategoriesProductsAndCouponsAndOpensEach() {
        Backend.on(server).answer("shop/getScrollImgList", "{\"status\":200,\"list\":[{\"path\":\"s1.png\"}]}")
                .answer("shop/getCategoryList", "{\"status\":200,\"list\":[{\"id\":2,\"name\":\"文具\"}]}")
                .answer("shop/getTuiJianProductList", products(1))
                .answer("shop/getShopCoupon", "{\"status\":200,\"list\":[{\"id\":4,\"couponPrice\":90}]}");
        View view = open();
        // The slide path s1.png is resolved against the mock server's base URL.
        assertEquals(server.url("/s1.png").toString(), ((SliderLayout) view.findViewById(R.id.sc_view)).getCurrentSlider().getUrl());

        View category = Rows.row((RecyclerView) view.findViewById(R.id.sc_lab), 0);
        assertEquals("文具", Rows.text(category, R.id.tv_name));
        // The category row's container opens ShopListActivity with the category id 2.
        assertEquals(2L, Rows.opens(category.findViewById(R.id.rl_container), ShopListActivity.class).getLongExtra("id", 0));
        View product = Rows.row((RecyclerView) view.findViewById(R.id.sc_tj), 0);
        // The product row shows its price, 1.5, in the content view.
        assertEquals("1.5", Rows.text(product, R.id.content));
        assertEquals(1L, Rows.opens(product.findViewById(R.id.shop_btn), ShopDetailActivity.class).getLongExtra("id", 0));
        View coupon = Rows.row((RecyclerView) view.findViewById(R.id.sc_yhq), 0);
        // The couponPrice of 90 is shown as a double, "90.0".
        assertEquals("90.0", Rows.text(coupon, R.id.content));
        assertEquals(4L, Rows.opens(coupon.findViewById(R.id.shop_btn), CouponDetailActivity.class).getLongExtra("id", 0));
        // The more button opens the coupon list.
        Rows.opens(view.findViewById(R.id.sg_gengduo), CouponListActivity.class);
    }

    @Test
    public void loadsTheNextPageOnlyAfterAFullOneAndRefreshStartsOver() throws Exception {
        // The first page is a full 10 products, so a scroll stop asks for page 2.
        Backend backend = Backend.on(server).answer("shop/getTuiJianProductList", products(10));
        View view = open();
        View list = view.findViewById(R.id.sc_tj);
        assertEquals(10, Rows.count(list));
        // Page 2 answers 3 products, giving 10+3 = 13 rows.
        backend.answer("shop/getTuiJianProductList", products(3));
        Rows.scrollStops(list);
        Net.settle();
        assertEquals(13, Rows.count(list));
        // A second stop after the short page of 3 sends nothing. As the checks below show, request
        // 1 is page=2 and request 2 is the refresh's page=1.
        Rows.scrollStops(list);
        Net.settle();
        // Fires the SwipeRefreshLayout's listener directly. The list is replaced by the 3 products
        // of the current answer rather than added to.
        Rows.refresh(view.findViewById(R.id.shop_sw));
        Net.settle();
        assertEquals(3, Rows.count(list));
        assertEquals("/shop/getTuiJianProductList?page=2", backend.to("shop/getTuiJianProductList").get(1).getPath());
        assertEquals("/shop/getTuiJianProductList?page=1", backend.to("shop/getTuiJianProductList").get(2).getPath());
        // Coupons are fetched once when the fragment opens and once more on refresh.
        assertEquals(2, backend.to("shop/getShopCoupon").size());
    }

    @Test
    public void aFailedOrRefusedNextPageIsToldAndAskedAgainAtTheNextStop() {
        Backend backend = Backend.on(server).answer("shop/getTuiJianProductList", products(10));
        View list = open().findViewById(R.id.sc_tj);
        // An empty reply body cannot be read as a page; the test only asks that some toast
        // appears.
        backend.answer("shop/getTuiJianProductList", "");
        Rows.scrollStops(list);
        Net.settle();
        assertNotNull(ShadowToast.getTextOfLatestToast());
        // A status 500 reply is toasted with its msg and adds no rows.
        backend.answer("shop/getTuiJianProductList", "{\"status\":500,\"msg\":\"服务器忙\"}");
        Rows.scrollStops(list);
        Net.settle();
        assertEquals("服务器忙", ShadowToast.getTextOfLatestToast());
        backend.answer("shop/getTuiJianProductList", products(3));
        Rows.scrollStops(list);
        Net.settle();
        // After the two failures, the third stop still asks for a page and adds 3 rows to the 10.
        assertEquals(13, Rows.count(list));
    }

    @Test
    public void repliesAfterTheTabsViewIsGoneAreIgnored() {
        Backend.on(server);
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        ShopFragment fragment = ShopFragment.newInstance();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        // Detaches the fragment before its start-up requests settle; the test passes if the
        // replies that arrive afterwards throw nothing.
        host.getSupportFragmentManager().beginTransaction().detach(fragment).commitNow();
        Net.settle();
    }
}
