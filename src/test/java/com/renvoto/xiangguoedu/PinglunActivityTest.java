/*
 * Robolectric tests of PinglunActivity, the comment screen. The post helper logs in as user 1 and
 * opens the screen with a type and an id extra. It then sets 4.5 stars and the text and taps save,
 * which lets the request finish. One test walks types 1 to 3, checking the heading, the endpoint,
 * the JSON body, the toast, the OK result and that the screen finishes. The other test checks that
 * a 201 refusal shows the server's msg and keeps the screen open.
 */
package com.renvoto.xiangguoedu;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.RatingBar;

import com.renvoto.xiangguoedu.network.Backend;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import okhttp3.mockwebserver.MockWebServer;

import static com.renvoto.xiangguoedu.Rows.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PinglunActivityTest {
    @Rule
    public MockWebServer server = new MockWebServer();

    /**
     * about names the id extra (courseId, organizationId or videoId), and its value is always 7 as
     * a long.
     */
    private static PinglunActivity post(int type, String about, String text) {
        Backend.login(1, 0);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PinglunActivity.class).putExtra("type", type).putExtra(about, 7L);
        PinglunActivity activity = Robolectric.buildActivity(PinglunActivity.class, intent).setup().get();
        ((RatingBar) activity.findViewById(R.id.ratingBar)).setRating(4.5f);
        ((EditText) activity.findViewById(R.id.pl_content)).setText(text);
        tap(activity, R.id.save);
        return activity;
    }

    @Test
    public void postsCourseOrganisationAndVideoCommentsWithTheirStars() {
        Backend backend = Backend.on(server);
        String[][] cases = {{"courseId", "mobile/UserApi/saveCourseComment", "发表课程评论"},
                {"organizationId", "mobile/UserApi/organizationCthf", "发表机构评论"}, {"videoId", "mobile/video/VideoCthf", "发表视频评论"}};
        // The type picks a row of cases: the id extra's name, the endpoint the comment is posted
        // to, and the heading expected on screen.
        for (int type = 1; type <= 3; type++) {
            String[] c = cases[type - 1];
            PinglunActivity activity = post(type, c[0], "讲得好");
            assertEquals(c[2] + " 4.5分", text(activity, R.id.pinglun_id) + " " + text(activity, R.id.fen));
            String body = body(backend, c[1]);
            // The body starts with content and then star, with the rating sent as the string
            // "4.5". The id 7 and userId 1 appear as plain numbers followed by a comma.
            assertTrue(body, body.startsWith("{\"content\":\"讲得好\",\"star\":\"4.5\",") && body.contains("\"" + c[0] + "\":7,")
                    && body.contains("\"userId\":1,"));
            assertEquals("发表评论成功", ShadowToast.getTextOfLatestToast());
            assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
            assertTrue(activity.isFinishing());
        }
    }

    @Test
    public void aRefusedCommentShowsTheServersMessageAndStays() {
        // Only the organisation endpoint is given a refusal, and an empty comment is posted to it
        // as type 2.
        Backend.on(server).answer("mobile/UserApi/organizationCthf", "{\"status\":201,\"msg\":\"评论内容不能为空\"}");
        PinglunActivity activity = post(2, "organizationId", "");
        assertEquals("评论内容不能为空", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
    }
}
