/*
 * Hosts JiaoYuFragment, the organisation list with area, stage, tag and sort filters, search,
 * refresh and paging, and checks the query string of each list request. open() wraps the Backend
 * answers in a dispatcher that imitates server paging, so laying out and scrolling the list fetch
 * further pages. firstPage() reads back the latest page-1 request, which each filter or search
 * change sends. pick() opens a filter panel and taps one option row.
 */
package com.renvoto.xiangguoedu;

import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;

import com.renvoto.xiangguoedu.network.Backend;
import com.renvoto.xiangguoedu.network.Net;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import static com.renvoto.xiangguoedu.Rows.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class JiaoYuFragmentTest {
    /**
     * The list endpoint path, used both to register answers and to match request paths.
     */
    private static final String LIST = "mobile/jiaoyu/getJiaoYuList";
    @Rule
    public MockWebServer server = new MockWebServer();
    private Backend backend;
    private FragmentActivity host;
    private View page;
    private JiaoYuFragment fragment;

    private void open() {
        // Area, stage-category and list answers; the list holds a single organisation with id 3.
        final Backend answers = backend = Backend.on(server)
                .answer("mobile/jiaoyu/getAreaById", "{\"status\":200,\"list\":[{\"id\":1,\"name\":\"郑州市\"}]}")
                .answer("mobile/organization/getOrganizationCategoryfl", "{\"status\":200,\"list\":[{\"id\":1,\"name\":\"小学\"}]}")
                .answer(LIST, "{\"status\":200,\"list\":[{\"id\":3,\"name\":\"青藤书法艺术\"}]}");
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                // As the server pages: page 2 holds one more organisation, later pages are empty.
                MockResponse answer = answers.dispatch(request);
                String path = request.getPath();
                // For example, a request for the list with page=3 gets an empty list and one with
                // page=2 gets one more organisation, while page=1 and every other path keep the
                // registered answer.
                return !path.contains(LIST + "?page=") || path.contains("?page=1&") ? answer : answer.setBody(
                        "{\"status\":200,\"list\":" + (path.contains("?page=2&") ? "[{\"name\":\"小画家美术馆\"}]" : "[]") + "}");
            }
        });
        // The fragment's view is read only after host(...) has placed it in an activity.
        fragment = new JiaoYuFragment();
        host = host(fragment);
        page = fragment.getView();
    }

    /** The query of the latest first-page list request. */
    private String firstPage() {
        String found = null;
        for (RecordedRequest request : backend.to(LIST)) {
            // Keeps overwriting, so the last matching request wins; the result stays null if no
            // request had page=1.
            found = query(request).startsWith("page=1&") ? query(request) : found;
        }
        return found;
    }

    /**
     * tab is the button that opens the filter panel, options the RecyclerView of choices, i the
     * row and button the view tapped inside it.
     */
    private void pick(int tab, int options, int i, int button) {
        page.findViewById(tab).performClick();
        tap(row((RecyclerView) page.findViewById(options), i).findViewById(button));
    }

    @Test
    public void filtersByAreaStageTagsAndSort() {
        Backend.login(1, 0);
        open();
        // The defaults are empty areas, category 0, sort type 1, the user's id and zero
        // coordinates.
        assertEquals("page=1&limit=10&areaIds=&categoryIds=0&type=1&organizationcategoryId=0&name=&userId=1&lat=0&lng=0", firstPage());
        // The answer is swapped before the picks, so the area list loaded by the left-hand pick
        // has id 101 and the two picks give areaIds=1,101.
        backend.answer("mobile/jiaoyu/getAreaById", "{\"status\":200,\"list\":[{\"id\":101,\"name\":\"金水区\"}]}");
        pick(R.id.diqu_btn, R.id.zjy_dizhirc_l, 1, R.id.item_tj_btn);
        pick(R.id.diqu_btn, R.id.zjy_dizhirc_r, 0, R.id.item_tj_btn);
        backend.answer("mobile/organization/getOrganizationCategoryfl", "{\"status\":200,\"list\":[{\"id\":51,\"name\":\"数学\"}]}");
        // Picking stage row 0 asks for its sub-categories with pId=1&type=2; the tag panel then
        // lists id 51, and confirming with wancheng gives categoryIds=1,51.
        pick(R.id.jd_btn, R.id.zjy_nldrc, 0, R.id.item_tj_btn);
        assertEquals("pId=1&type=2", last(backend, "mobile/organization/getOrganizationCategoryfl"));
        pick(R.id.bq_btn, R.id.zjy_ahbqrc, 0, R.id.item_lab);
        tap(page.findViewById(R.id.wancheng));
        // Sort row 2 sets type=2.
        pick(R.id.tj_btn, R.id.zjy_tuijianrc, 2, R.id.item_tj_btn);
        assertEquals("郑州市金水区 小学 星级", text(page, R.id.zjy_dizhi) + " " + text(page, R.id.zjy_nld) + " " + text(page, R.id.zjy_tj));
        assertEquals("page=1&limit=10&areaIds=1,101&categoryIds=1,51&type=2&organizationcategoryId=0&name=&userId=1&lat=0&lng=0",
                firstPage());
    }

    @Test
    public void searchesPagesRefreshesAndOpensARow() throws Exception {
        Backend.login(1, 0);
        open();
        // Searching resets areas to "," and the sort to type 0, and the search text becomes name.
        page.findViewById(R.id.zjy_ss).performClick();
        EditText search = (EditText) page.findViewById(R.id.search_id);
        search.setText("书法");
        // Focus is put on the field through the host; with nothing focused the name stays empty,
        // as a later test checks.
        shadowOf(host).setCurrentFocus(search);
        tap(page.findViewById(R.id.zjy_search));
        assertEquals("page=1&limit=10&areaIds=,&categoryIds=0&type=0&organizationcategoryId=0&name=书法&userId=1&lat=0&lng=0", firstPage());
        RecyclerView list = (RecyclerView) page.findViewById(R.id.zjy_rc);
        // Reading row 0 lays the list out, which asks for page 2; its one extra organisation shows
        // after settling.
        row(list, 0);
        Net.settle();
        assertEquals("青藤书法艺术|小画家美术馆", texts(list, R.id.zjy_item_title));

        // Back and refresh give organizationcategoryId=-1, with the other filters and all four
        // labels back at their defaults.
        page.findViewById(R.id.back).performClick();
        refresh(page.findViewById(R.id.zjy_sw));
        Net.settle();
        assertEquals("page=1&limit=10&areaIds=&categoryIds=0&type=1&organizationcategoryId=-1&name=&userId=1&lat=0&lng=0", firstPage());
        assertEquals("浏览量 地区 阶段 标签", text(page, R.id.zjy_tj) + " " + text(page, R.id.zjy_dizhi) + " "
                + text(page, R.id.zjy_nld) + " " + text(page, R.id.zjy_bq));
        // Row 0 is the organisation with id 3.
        row(list, 0).findViewById(R.id.rv_jgitem).performClick();
        Intent detail = shadowOf(host).getNextStartedActivity();
        assertEquals(JigouDetailActivity.class.getName() + 3, detail.getComponent().getClassName() + detail.getLongExtra("id", 0));
    }

    @Test
    public void myFollowsNeedALogin() {
        open();
        // The count of list requests before the guest's pick, which must not add one.
        int lists = backend.to(LIST).size();
        pick(R.id.tj_btn, R.id.zjy_tuijianrc, 3, R.id.item_tj_btn);
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().isShowing());
        assertEquals(lists, backend.to(LIST).size());
        // the guest cancels: the sort in force stays
        pick(R.id.jd_btn, R.id.zjy_nldrc, 0, R.id.item_tj_btn);
        assertEquals("page=1&limit=10&areaIds=&categoryIds=1&type=1&organizationcategoryId=0&name=&userId=0&lat=0&lng=0", firstPage());

        Backend.login(1, 0);
        open();
        pick(R.id.tj_btn, R.id.zjy_tuijianrc, 3, R.id.item_tj_btn);
        // For a logged-in user the same row sends type=4.
        assertEquals("page=1&limit=10&areaIds=&categoryIds=0&type=4&organizationcategoryId=0&name=&userId=1&lat=0&lng=0", firstPage());
    }

    @Test
    public void scrollingAsksForOneNextPageAtATimeAndNoneForAnEmptyList() throws Exception {
        open();
        RecyclerView list = (RecyclerView) page.findViewById(R.id.zjy_rc);
        // pages 1-3 came as the list laid out; two scroll steps at its end ask for page 4 once
        fragment.onScrollListener.onScrolled(list, 0, 1);
        fragment.onScrollListener.onScrolled(list, 0, 1);
        Net.settle();
        assertEquals(4, backend.to(LIST).size());
        // The count after this is 5, the four before plus the refresh, so a scroll over an empty
        // list asks for nothing.
        backend.answer(LIST, "{\"status\":200,\"list\":[]}");
        refresh(page.findViewById(R.id.zjy_sw));
        Net.settle();
        fragment.onScrollListener.onScrolled(list, 0, 1);
        Net.settle();
        assertEquals(5, backend.to(LIST).size());
    }

    @Test
    public void aSearchWithNothingFocusedStillSearches() {
        open();
        tap(page.findViewById(R.id.zjy_search));
        assertEquals("page=1&limit=10&areaIds=,&categoryIds=0&type=0&organizationcategoryId=0&name=&userId=0&lat=0&lng=0", firstPage());
    }

    @Test
    public void aRecycledRowShowsTheVipBadge() throws Exception {
        open();
        backend.answer(LIST, "{\"status\":200,\"list\":[{\"isVip\":0},{\"isVip\":1}]}");
        refresh(page.findViewById(R.id.zjy_sw));
        Net.settle();
        RecyclerView list = (RecyclerView) page.findViewById(R.id.zjy_rc);
        assertEquals(View.VISIBLE, Rows.rebound(list, 1).findViewById(R.id.zjy_vip).getVisibility());
    }

    @Test
    public void aRefreshWhileAPageLoadsShowsOnlyTheNewList() throws Exception {
        open();
        // Ten rows fill a page of limit 10, so scrolling to the end asks for page 2, which the
        // dispatcher answers with one more row.
        backend.answer(LIST, "{\"status\":200,\"list\":[" + String.join(",", Collections.nCopies(10, "{\"name\":\"青藤\"}")) + "]}");
        refresh(page.findViewById(R.id.zjy_sw));
        Net.settle();
        RecyclerView list = (RecyclerView) page.findViewById(R.id.zjy_rc);
        list.scrollBy(0, 10000);
        refresh(page.findViewById(R.id.zjy_sw));
        Net.settle();
        // 10, not 11: the page-2 row is not added to the refreshed list.
        assertEquals(10, count(list));
    }
}
