/*
 * Opens the article list for one knowledge category, given by the "id" and "title" extras. It
 * checks the search request the screen sends, its title bar, and the first row's text. It then
 * checks that tapping a row starts the detail screen with that row's News. Backend returns a
 * single article for the search path, and that article becomes the only row.
 */
package com.renvoto.xiangguoedu;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.renvoto.xiangguoedu.model.News;
import com.renvoto.xiangguoedu.network.Backend;
import com.renvoto.xiangguoedu.network.Net;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import okhttp3.mockwebserver.MockWebServer;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ZhishikuListActivityTest {
    @Rule
    public MockWebServer server = new MockWebServer();

    @Test
    public void showsTheArticlesOfTheCategoryAndARowOpensTheArticle() throws Exception {
        // The answer is registered before launch because the list is requested while the activity
        // is being set up.
        Backend backend = Backend.on(server).answer("mobile/article/getArticleBySearch", "{\"status\":200,\"list\":["
                + "{\"id\":3,\"title\":\"小升初政策解读\",\"author\":\"编辑部\",\"volume\":\"860\",\"path\":\"a.png\"}]}");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ZhishikuListActivity.class)
                .putExtra("id", 21L).putExtra("title", "小升初");
        ZhishikuListActivity activity = Robolectric.buildActivity(ZhishikuListActivity.class, intent).setup().get();
        Net.settle();

        // The query shows that the first request asks for page 0 with 20 per page, an empty name
        // filter, and category 21 taken from the intent's long extra.
        assertEquals("/mobile/article/getArticleBySearch?page=0&limit=20&name=&knowledgecategoryId=21",
                backend.to("mobile/article/getArticleBySearch").get(0).getPath());
        assertEquals("小升初", ((TextView) activity.findViewById(R.id.zsklist_title)).getText().toString());
        RecyclerView rv = (RecyclerView) activity.findViewById(R.id.zsklist_rc);
        // This relies on the list being laid out after the data arrived; a position without a
        // bound holder would give null here.
        android.view.View row = rv.findViewHolderForAdapterPosition(0).itemView;
        assertEquals("小升初政策解读", ((TextView) row.findViewById(R.id.tv_title)).getText().toString());
        assertEquals("860", ((TextView) row.findViewById(R.id.tv_views)).getText().toString());

        row.performClick();
        Intent info = shadowOf(activity).getNextStartedActivity();
        assertEquals(ZhishikuInfoActivity.class.getName(), info.getComponent().getClassName());
        // The extra is read back as a Parcelable News, so this shows that the row's id 3 survives
        // the trip through the intent.
        assertEquals(3L, ((News) info.getParcelableExtra("data")).getId());
    }
}
