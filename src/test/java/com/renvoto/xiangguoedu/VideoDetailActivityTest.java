/*
 * Drives VideoDetailActivity with a mocked video endpoint and comment list, checking what it
 * shows, follow and unfollow, commenting and the guest case. open sets both answers, builds the
 * page for video id 1 and settles the calls the page makes on start. The tests check those calls
 * through the Rows helpers last and body, which read what the latest call to an endpoint carried.
 */
package com.renvoto.xiangguoedu;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.renvoto.xiangguoedu.network.Backend;
import com.renvoto.xiangguoedu.network.Net;
import com.renvoto.xiangguoedu.util.Config;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import fm.jiecao.jcvideoplayer_lib.JCVideoPlayerStandard;
import okhttp3.mockwebserver.MockWebServer;

import static com.renvoto.xiangguoedu.Rows.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class VideoDetailActivityTest {
    @Rule
    public MockWebServer server = new MockWebServer();
    private Backend backend;
    private VideoDetailActivity page;

    private void open() {
        backend = Backend.on(server)
                .answer("mobile/video/getVideoById", "{\"status\":200,\"data\":{\"name\":\"分数的意义\",\"teacherName\":\"王老师\","
                        + "\"descript\":\"讲分数\",\"videoPath\":\"video/v1.mp4\"}}")
                .answer("mobile/UserApi/getVideocm", "{\"status\":200,\"list\":[{\"nickName\":\"甲\",\"content\":\"好\"}]}");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), VideoDetailActivity.class).putExtra("id", 1L);
        // Stored so that later tests can build a second page from the same intent after changing
        // the answers.
        page = Robolectric.buildActivity(VideoDetailActivity.class, intent).setup().get();
        Net.settle();
    }

    @Test
    public void showsTheVideoSetsUpItsPlayerAndListsComments() {
        open();
        assertEquals("videoId=1", last(backend, "mobile/video/getVideoById"));
        // The teacher line gets a 讲师： prefix, and each comment shows nickname and content joined
        // by a colon.
        assertEquals("分数的意义 讲师：王老师 讲分数 甲:好", text(page, R.id.spxq_name) + " " + text(page, R.id.spxq_teacher) + " "
                + text(page, R.id.spxq_descript) + " " + texts((RecyclerView) page.findViewById(R.id.spxq_pl_rc), R.id.name));
        // The player url is the resource root followed by videoPath.
        assertEquals(Config.SERVER_RESOURCE + "video/v1.mp4", ((JCVideoPlayerStandard) page.findViewById(R.id.v_video)).url);
    }

    @Test
    public void followsUnfollowsAndCommentsThenReloadsTheComments() {
        Backend.login(1, 0);
        open();
        // When logged in, the page asks on start whether user 1 follows this video, with type 2.
        assertEquals("type=2&userId=1&otherid=1", last(backend, "mobile/UserApi/getFollwGz"));
        tap(page, R.id.video_gz);
        assertEquals("已关注", text(page, R.id.video_gz));
        // A follow posts otherid, type and userid as JSON, and the button turns to the followed
        // text.
        assertEquals("{\"otherid\":1,\"type\":2,\"userid\":1}", body(backend, "mobile/UserApi/saveUserfollow"));
        tap(page, R.id.video_gz);
        assertEquals("+ 关注", text(page, R.id.video_gz));
        // The second tap unfollows through delFowoherid with the same parameters.
        assertEquals("type=2&userId=1&otherid=1", last(backend, "mobile/UserApi/delFowoherid"));

        page.findViewById(R.id.fbpl_btn).performClick();
        Intent comment = shadowOf(page).getNextStartedActivityForResult().intent;
        // The comment screen is started for result with type 3 and this video's id.
        assertEquals("3 1", comment.getIntExtra("type", 0) + " " + comment.getLongExtra("videoId", 0));
        shadowOf(page).receiveResult(comment, Activity.RESULT_OK, null);
        Net.settle();
        // A RESULT_OK from the comment screen reloads the comments: the first load plus this one
        // make two calls.
        assertEquals(2, backend.to("mobile/UserApi/getVideocm").size());
    }

    @Test
    public void aGuestIsAskedToLogInToFollowOrComment() {
        open();
        // Without Backend.login, both buttons show a popup instead of acting.
        for (int id : new int[]{R.id.video_gz, R.id.fbpl_btn}) {
            tap(page, id);
            assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().isShowing());
            shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().dismiss();
        }
        // For a guest, no screen is started and no follow is saved.
        assertNull(shadowOf(page).getNextStartedActivity());
        assertTrue(backend.to("mobile/UserApi/saveUserfollow").isEmpty());
    }

    @Test
    public void aRecycledCommentShowsItsReply() {
        open();
        backend.answer("mobile/UserApi/getVideocm", "{\"status\":200,\"list\":[{\"content\":\"好\"},{\"content\":\"问\",\"huifu\":{\"content\":\"答\"}}]}");
        // A second page is built after the new answer, so its list holds the comment that has a
        // reply.
        RecyclerView list = (RecyclerView) Robolectric.buildActivity(VideoDetailActivity.class, page.getIntent()).setup().get().findViewById(R.id.spxq_pl_rc);
        Net.settle();
        // Row 1 has a huifu reply, so its reply view must be visible once the row is rebound.
        assertEquals(View.VISIBLE, Rows.rebound(list, 1).findViewById(R.id.huifu).getVisibility());
    }

    @Test
    public void aMissingVideoIsToldNotShown() {
        open();
        backend.answer("mobile/video/getVideoById", "{\"status\":404,\"msg\":\"视频不存在\"}");
        Robolectric.buildActivity(VideoDetailActivity.class, page.getIntent()).setup();
        Net.settle();
        // A non-200 answer shows its msg as a toast.
        assertEquals("视频不存在", ShadowToast.getTextOfLatestToast());
    }
}
