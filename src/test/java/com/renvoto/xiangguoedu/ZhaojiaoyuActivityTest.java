/*
 * Tests the institution finder for a category passed by id and name. On start it loads areas and,
 * once a location fix exists, lists nearby institutions; it then sends a new list request on each
 * sort, area pick and search. open() stubs one area and one institution, builds the activity and
 * settles. The list request's query string is compared whole, so each step's change is expressed
 * as a replace on the previous query. Other tests cover having no fix, paging at the list's end, a
 * sort changed mid-load, a search with nothing focused, and the VIP badge on a rebound row.
 */
package com.renvoto.xiangguoedu;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;

import com.renvoto.xiangguoedu.network.Backend;
import com.renvoto.xiangguoedu.network.Net;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;

import okhttp3.mockwebserver.MockWebServer;

import static com.renvoto.xiangguoedu.Rows.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ZhaojiaoyuActivityTest {
    private static final String LIST = "mobile/jiaoyu/getJiaoYuList";
    @Rule
    public MockWebServer server = new MockWebServer();
    private Backend backend;

    private ZhaojiaoyuActivity open() {
        backend = Backend.on(server)
                .answer("mobile/jiaoyu/getAreaById", "{\"status\":200,\"list\":[{\"id\":2,\"name\":\"洛阳市\"}]}")
                .answer(LIST, "{\"status\":200,\"list\":[{\"id\":4,\"name\":\"明德高考学堂\"}]}");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ZhaojiaoyuActivity.class).putExtra("id", 3L).putExtra("name", "高中");
        ZhaojiaoyuActivity activity = Robolectric.buildActivity(ZhaojiaoyuActivity.class, intent).setup().get();
        Net.settle();
        return activity;
    }

    private static void pickFirst(ZhaojiaoyuActivity activity, int list) {
        // Taps the pick button in the first row of the given area list.
        tap(row((RecyclerView) activity.findViewById(list), 0).findViewById(R.id.item_tj_btn));
    }

    @Test
    public void listsNearbyOnTheFirstFixThenSortsFiltersSearchesAndOpensARow() {
        Backend.login(1, 0);
        Application app = RuntimeEnvironment.getApplication();
        // The fix is simulated on the shadow LocationManager before the activity is built, so the
        // first list request already carries lat=34.62 and lng=112.45.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(34.62);
        here.setLongitude(112.45);
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(here);
        ZhaojiaoyuActivity activity = open();
        // The start request asks for page 1 with limit 30, sort type 3, no areas, no name,
        // organisation category 3 from the intent and user 1.
        String query = "page=1&limit=30&areaIds=&categoryIds=-1&type=3&organizationcategoryId=3&name=&userId=1&lat=34.62&lng=112.45";
        assertEquals(query, last(backend, LIST));
        assertEquals("高中 明德高考学堂", text(activity, R.id.zjy_title) + " " + texts((RecyclerView) activity.findViewById(R.id.zjy_rc), R.id.zjy_item_title));
        // zjy_lll switches the sort to type 1 and zjy_xj to type 2; every other parameter stays as
        // it was.
        tap(activity, R.id.zjy_lll);
        assertEquals(query.replace("type=3", "type=1"), last(backend, LIST));
        tap(activity, R.id.zjy_xj);
        query = query.replace("type=3", "type=2");
        assertEquals(query, last(backend, LIST));

        // Later area requests return id 201, so picking the first left row (id 2) and then the
        // first right row (id 201) gives areaIds=2,201 and the label 洛阳市洛龙区.
        backend.answer("mobile/jiaoyu/getAreaById", "{\"status\":200,\"list\":[{\"id\":201,\"name\":\"洛龙区\"}]}");
        tap(activity, R.id.zjy_dizhi);
        pickFirst(activity, R.id.zjy_dizhirc_l);
        pickFirst(activity, R.id.zjy_dizhirc_r);
        assertEquals("洛阳市洛龙区", text(activity, R.id.zjy_dizhi));
        assertEquals(query.replace("areaIds=", "areaIds=2,201"), last(backend, LIST));

        // The search input gets focus as it would while a user types in it.
        tap(activity, R.id.zjy_ss);
        EditText search = (EditText) activity.findViewById(R.id.search_id);
        search.setText("明德");
        shadowOf(activity).setCurrentFocus(search);
        tap(activity, R.id.zjy_search);
        // After the search, areaIds reads "," instead of "2,201" and name carries 明德, while sort
        // type 2 is kept.
        assertEquals(query.replace("areaIds=", "areaIds=,").replace("name=", "name=明德"), last(backend, LIST));
        // Clicking a row starts the next screen with that institution's id, 4.
        row((RecyclerView) activity.findViewById(R.id.zjy_rc), 0).findViewById(R.id.rv_jgitem).performClick();
        assertEquals(4, shadowOf(activity).getNextStartedActivity().getLongExtra("id", 0));
    }

    @Test
    public void withoutALocationFixNothingIsListed() {
        ZhaojiaoyuActivity activity = open();
        // Without a location fix the areas load once but no list request is sent, so the list
        // stays empty.
        assertEquals(1, backend.to("mobile/jiaoyu/getAreaById").size());
        assertTrue(backend.to(LIST).isEmpty());
        assertEquals(0, count((RecyclerView) activity.findViewById(R.id.zjy_rc)));
    }

    @Test
    public void theNextPageIsAskedForOnlyAtTheEndOfTheList() {
        ZhaojiaoyuActivity activity = open();
        // A reply of 10 rows, fewer than the limit of 30, answers the sort tapped next.
        backend.answer(LIST, "{\"status\":200,\"list\":[" + String.join(",", Collections.nCopies(10, "{\"name\":\"明德\"}")) + "]}");
        tap(activity, R.id.zjy_lll);
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.zjy_rc);
        scrollStops(list);
        Net.settle();
        assertEquals(1, backend.to(LIST).size());
        // Only after scrolling 10000 px down does a scroll stop ask for page 2; the stop before
        // this left a single list request.
        list.scrollBy(0, 10000);
        scrollStops(list);
        Net.settle();
        assertEquals("page=2", last(backend, LIST).substring(0, 6));
    }

    @Test
    public void aSortChangedWhileTheListLoadsShowsOnlyTheNewSort() {
        ZhaojiaoyuActivity activity = open();
        // The first sort is clicked directly and the second through tap; two requests go out, yet
        // the list ends with one row, the single institution in the stubbed reply, not two.
        activity.findViewById(R.id.zjy_lll).performClick();
        tap(activity, R.id.zjy_xj);
        assertEquals(2, backend.to(LIST).size());
        assertEquals(1, count(activity.findViewById(R.id.zjy_rc)));
    }

    @Test
    public void aSearchWithNothingFocusedStillSearches() {
        ZhaojiaoyuActivity activity = open();
        // No list request goes out at start without a fix, so the one request counted comes from
        // the search.
        tap(activity, R.id.zjy_search);
        assertEquals(1, backend.to(LIST).size());
    }

    @Test
    public void aRecycledRowShowsTheVipBadge() {
        ZhaojiaoyuActivity activity = open();
        // The second row has isVip 1, so its view bound again through Rows.rebound must show the
        // badge.
        backend.answer(LIST, "{\"status\":200,\"list\":[{\"isVip\":0},{\"isVip\":1}]}");
        tap(activity, R.id.zjy_lll);
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.zjy_rc);
        assertEquals(View.VISIBLE, Rows.rebound(list, 1).findViewById(R.id.zjy_vip).getVisibility());
    }
}
