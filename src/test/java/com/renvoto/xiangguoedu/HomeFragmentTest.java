/*
 * Drives the home tab of MainActivity under Robolectric against a MockWebServer. Canned JSON
 * answers are registered per path through Backend, and the recorded requests are read back with
 * backend.to. Each test builds the activity with home() and calls Net.settle() before reading
 * anything filled from a reply. It then taps views and checks either the intents those taps start,
 * through started(), or the query strings the screen sent. Tests that need other data overwrite an
 * answer with backend.answer before calling home(), so the first load already sees it.
 */
package com.renvoto.xiangguoedu;

import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;

import com.daimajia.slider.library.SliderLayout;
import com.renvoto.xiangguoedu.adapter.ViewPagerAdapter;
import com.renvoto.xiangguoedu.model.Coupon;
import com.renvoto.xiangguoedu.model.News;
import com.renvoto.xiangguoedu.network.Backend;
import com.renvoto.xiangguoedu.network.Net;
import com.renvoto.xiangguoedu.view.NoScrollViewPager;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import okhttp3.mockwebserver.MockWebServer;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class HomeFragmentTest {
    @Rule
    public MockWebServer server = new MockWebServer();
    /**
     * Template for a successful list reply: the %s takes the item objects, and an empty string
     * gives an empty list, as the coupon overrides below use.
     */
    private static final String LIST = "{\"status\":200,\"list\":[%s]}";
    /**
     * JUnit makes a fresh test instance per test, so every test starts from these answers; the
     * growth list has three entries and the user's level reply carries id 2.
     */
    private final Backend backend = Backend.on(server)
            .answer("mobile/UserApi/getUsergdt", String.format(LIST, "{\"name\":\"春季招生\",\"url\":\"http://127.0.0.1/a.html\"}"))
            .answer("mobile/organization/getOrganizationCategoryfl", String.format(LIST, "{\"id\":1},{\"id\":2,\"name\":\"小学\"}"))
            .answer("mobile/jiaoyu/getJxJiaoYuList", String.format(LIST, "{\"id\":7,\"name\":\"星光艺术\",\"star\":\"4.5\"}"))
            .answer("mobile/article/getTwoNewArticle", String.format(LIST, "{\"title\":\"新学期\"}"))
            .answer("mobile/article/getThreeArticle", String.format(LIST, "{\"title\":\"升学指南\"}"))
            .answer("mobile/UserApi/getBanneryhgg", String.format(LIST, "{\"picPath\":\"a1.png\"},{\"picPath\":\"a2.png\"}"))
            .answer("mobile/coupon/getTuiJianCoupon", String.format(LIST, "{\"id\":5,\"type\":1,\"allowPrice\":100}"))
            .answer("mobile/grow/getGrowAll", String.format(LIST, "{\"id\":1,\"title\":\"萌芽\"},{\"id\":2,\"title\":\"成长\"},"
                    + "{\"id\":3,\"title\":\"开花\"}"))
            .answer("mobile/grow/getGrowByUser", "{\"status\":200,\"data\":{\"id\":2,\"name\":\"小学\"}}");
    private MainActivity activity;

    /**
     * Returns the view of the pager's first page, the home fragment; Net.settle() runs after setup
     * so the blocks are filled before any test reads them.
     */
    private View home() {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        Net.settle();
        NoScrollViewPager pager = (NoScrollViewPager) activity.findViewById(R.id.main_view);
        return ((ViewPagerAdapter) pager.getAdapter()).getItem(0).getView();
    }



    /**
     * Each call pops the next intent Robolectric recorded as started, so calls must follow the
     * taps in order; a tap that started nothing leaves getNextStartedActivity returning null and
     * this throws.
     */
    private Intent started(Class<?> screen) {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return intent;
    }

    @Test
    public void guestSeesEachBlockAndItsTapsOpenTheirScreens() {
        View home = home();
        // With no login the article request carries userId=0.
        assertTrue(backend.to("mobile/article/getThreeArticle").get(0).getPath().endsWith("?userId=0"));

        SliderLayout slider = (SliderLayout) home.findViewById(R.id.home_view);
        assertEquals("春季招生", slider.getCurrentSlider().getDescription());
        slider.getCurrentSlider().getView().performClick();
        assertEquals("http://127.0.0.1/a.html", started(WebInfoActivity.class).getStringExtra("url"));

        // Row 1 is the second category, the one with id 2 and a name; the first row has only an
        // id.
        Rows.row((RecyclerView) home.findViewById(R.id.rsv_quick), 1).findViewById(R.id.rl_container).performClick();
        Intent category = started(ZhaojiaoyuActivity.class);
        assertEquals(2, category.getLongExtra("id", 0));
        assertEquals("小学", category.getStringExtra("name"));

        View organ = Rows.row((RecyclerView) home.findViewById(R.id.rsv_organjx), 0);
        assertEquals("星光艺术", Rows.text(organ, R.id.zjy_item_title));
        organ.findViewById(R.id.rv_jgitem).performClick();
        assertEquals(7, started(JigouDetailActivity.class).getLongExtra("id", 0));

        Rows.row((RecyclerView) home.findViewById(R.id.rsv_news), 0).findViewById(R.id.item_news).performClick();
        assertEquals("新学期", ((News) started(ZhishikuInfoActivity.class).getParcelableExtra("data")).getTitle());
        Rows.row((RecyclerView) home.findViewById(R.id.rsv_news2), 0).findViewById(R.id.item_news).performClick();
        assertEquals("升学指南", ((News) started(ZhishikuInfoActivity.class).getParcelableExtra("data")).getTitle());

        assertEquals(View.VISIBLE, home.findViewById(R.id.iv_ad2).getVisibility());

        View coupon = Rows.row((RecyclerView) home.findViewById(R.id.xsyh_rc), 0);
        // allowPrice 100 arrives as an integer but is shown as 100.0.
        assertEquals("满100.0可用", Rows.text(coupon, R.id.yhq_name));
        coupon.findViewById(R.id.yhq_ckxq).performClick();
        // For a guest the coupon detail tap shows a popup; the logged-in test shows the same tap
        // starting YhqDetailActivity instead.
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().isShowing());

        home.findViewById(R.id.home_zxzxgd).performClick();
        Intent news = started(ZhishikuListActivity.class);
        // The latest-news link opens the list with id -1 and a fixed title.
        assertEquals(-1, news.getLongExtra("id", 0));
        assertEquals("最新资讯", news.getStringExtra("title"));
        home.findViewById(R.id.home_zskgd).performClick();
        started(ZhishikuActivity.class);
        home.findViewById(R.id.zhuce).performClick();
        started(ZhuceActivity.class);
    }

    @Test
    public void growthTreeStepsAndSearchOpensTheOrganisationTab() {
        // An empty coupon list hides the block's divider, line8.
        backend.answer("mobile/coupon/getTuiJianCoupon", String.format(LIST, ""));
        View home = home();
        assertEquals(View.GONE, home.findViewById(R.id.line8).getVisibility());

        // The label shows the title of the second growth entry, whose id 2 is the user's level id.
        assertEquals("成长", Rows.text(home, R.id.tv_level));
        // If the steps wrapped, three steps right from the second of three entries would come back
        // to index (1+3)%3 = 1; showing the third entry means they stop at the last one, and the
        // three steps left likewise stop at the first.
        for (int i = 0; i < 3; i++) {
            home.findViewById(R.id.home_right).performClick();
        }
        assertEquals("开花", Rows.text(home, R.id.tv_treename));
        for (int i = 0; i < 3; i++) {
            home.findViewById(R.id.home_left).performClick();
        }
        assertEquals("萌芽", Rows.text(home, R.id.tv_level));
        // Tapping the level label toggles the tree panel, so the assertion only requires a change
        // of visibility, whatever the panel started as.
        int shown = home.findViewById(R.id.ll_tree).getVisibility();
        home.findViewById(R.id.tv_level).performClick();
        assertTrue(shown != home.findViewById(R.id.ll_tree).getVisibility());

        EditText search = (EditText) home.findViewById(R.id.search_id);
        search.setText("星光");
        search.requestFocus();
        // Searching switches the pager to item 1, the organisation tab, whose second list request
        // carries the typed name.
        home.findViewById(R.id.zjy_search).performClick();
        Net.settle();
        assertEquals(1, ((NoScrollViewPager) activity.findViewById(R.id.main_view)).getCurrentItem());
        assertEquals("星光", backend.to("mobile/jiaoyu/getJiaoYuList").get(1).getRequestUrl().queryParameter("name"));
    }

    @Test
    public void userGetsTheirArticlesGrowthLevelAndCouponDetail() {
        // With a logged-in user and child knowledge category 5, the home requests carry userId=1
        // and gradeId=5, and the zhuce view is hidden.
        Backend.login(1, 0).setChildKnowledgecategoryId(5);
        View home = home();
        assertTrue(backend.to("mobile/article/getThreeArticle").get(0).getPath().endsWith("?userId=1"));
        assertTrue(backend.to("mobile/coupon/getTuiJianCoupon").get(0).getPath().endsWith("?userId=1"));
        assertTrue(backend.to("mobile/grow/getGrowByUser").get(0).getPath().endsWith("?gradeId=5"));
        assertEquals(View.GONE, home.findViewById(R.id.zhuce).getVisibility());

        Rows.row((RecyclerView) home.findViewById(R.id.xsyh_rc), 0).findViewById(R.id.yhq_ckxq).performClick();
        assertEquals(5, ((Coupon) started(YhqDetailActivity.class).getParcelableExtra("coupon")).getId());
    }

    /** The first two rows' views after their items are swapped, as recycling rebinds rows. */
    private static View[] swapped(View list) {
        RecyclerView rv = (RecyclerView) list;
        // Row 0's holder comes through Rows.row and row 1's from adapter position 1; binding each
        // to the other's position reproduces recycling, where a holder shown for one item is
        // rebound to another.
        RecyclerView.ViewHolder first = rv.getChildViewHolder(Rows.row(rv, 0)), second = rv.findViewHolderForAdapterPosition(1);
        rv.getAdapter().bindViewHolder(first, 1);
        rv.getAdapter().bindViewHolder(second, 0);
        // Element 0 now shows item 1 and element 1 shows item 0.
        return new View[]{first.itemView, second.itemView};
    }

    @Test
    public void recycledRowsShowTheVipBadgeAndTheCouponsOwnUnit() {
        backend.answer("mobile/jiaoyu/getJxJiaoYuList", String.format(LIST, "{\"isVip\":0},{\"isVip\":1}"))
                .answer("mobile/coupon/getTuiJianCoupon", String.format(LIST, "{\"type\":1},{\"type\":0}"));
        View home = home();
        // Row 0's holder now shows the isVip 1 item, so the badge must be set during each bind,
        // not carried over from the first.
        assertEquals(View.VISIBLE, swapped(home.findViewById(R.id.rsv_organjx))[0].findViewById(R.id.zjy_vip).getVisibility());
        // After the swap the first card shows type 0 and the second type 1; each must show its own
        // unit view, yhq_z for type 0 and yhq_yuan for type 1.
        View[] coupons = swapped(home.findViewById(R.id.xsyh_rc));
        assertEquals(View.VISIBLE + " " + View.VISIBLE, coupons[0].findViewById(R.id.yhq_z).getVisibility() + " "
                + coupons[1].findViewById(R.id.yhq_yuan).getVisibility());
    }

    @Test
    public void arrowsWithoutTheGrowthListAndRepliesAfterTheTabIsLeftDoNotCrash() {
        // With no coupons and a growth list that fails with status 500, the arrows have no entries
        // to step through.
        backend.answer("mobile/coupon/getTuiJianCoupon", String.format(LIST, "")).answer("mobile/grow/getGrowAll", "{\"status\":500}");
        View home = home();
        home.findViewById(R.id.home_right).performClick();
        home.findViewById(R.id.home_left).performClick();
        // The arrows leave the level label at the name from the user's level reply.
        assertEquals("小学", Rows.text(home, R.id.tv_level));
        NoScrollViewPager pager = (NoScrollViewPager) activity.findViewById(R.id.main_view);
        // Moving to item 2 and settling delivers the replies while the home tab is off screen; the
        // test passes as long as nothing throws.
        pager.setCurrentItem(2, false);
        Net.settle();
        // the home tab comes back, asks again and is left before the replies come
        pager.setCurrentItem(0, false);
        pager.setCurrentItem(2, false);
        Net.settle();
    }
}
