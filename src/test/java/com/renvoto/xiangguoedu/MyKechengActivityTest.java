/*
 * Robolectric test of MyKechengActivity. A MockWebServer rule stands behind Backend, which answers
 * the user-course request with one course. After Net.settle the test reads the laid-out first row
 * and taps its three buttons, checking which screen each one starts and with what extras.
 * Backend.login runs before the activity is built, and its id 1 is expected back as userId in the
 * query.
 */
package com.renvoto.xiangguoedu;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.renvoto.xiangguoedu.network.Backend;
import com.renvoto.xiangguoedu.network.Net;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import okhttp3.mockwebserver.MockWebServer;

import static com.renvoto.xiangguoedu.Rows.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MyKechengActivityTest {
    @Rule
    public MockWebServer server = new MockWebServer();

    /**
     * Clicks the button and describes the screen it started as the short class name plus the
     * extras Bundle's text, for example ".PinglunActivity Bundle[{courseId=1, type=1}]". The short
     * name starts with a dot because the class lies in the app's own package.
     */
    private static String opened(MyKechengActivity activity, View button) {
        button.performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        return next.getComponent().getShortClassName() + " " + next.getExtras();
    }

    @Test
    public void listsTheUsersCoursesAndReviewsTheCourseOrItsOrganisation() {
        Backend.login(1, 0);
        Backend backend = Backend.on(server).answer("mobile/me/getUserCouse", "{\"status\":200,\"list\":[{\"id\":1,\"organId\":5,"
                + "\"name\":\"小学数学思维课\",\"startage\":7,\"endage\":10,\"stime\":\"2027-03-01 09:00:00\",\"etime\":\"2027-06-30 17:00:00\"}]}");
        MyKechengActivity activity = Robolectric.buildActivity(MyKechengActivity.class).setup().get();
        // Lets the course request sent during setup finish, so its reply is bound before the list
        // is read.
        Net.settle();
        assertEquals("page=1&limit=20&userId=1", last(backend, "mobile/me/getUserCouse"));
        View row = row((RecyclerView) activity.findViewById(R.id.my_kecheng), 0);
        // The age range 7 and 10 shows as "适合7-10岁". The stime and etime values are cut to their
        // dates and joined by a dash.
        assertEquals("小学数学思维课 适合7-10岁 2027-03-01-2027-06-30", text(row, R.id.titles) + " " + text(row, R.id.age) + " " + text(row, R.id.time));
        // Type 1 carries the course id 1; on the next line, type 2 carries the organisation id 5
        // taken from organId.
        assertEquals(".PinglunActivity Bundle[{courseId=1, type=1}]", opened(activity, row.findViewById(R.id.kcpl)));
        assertEquals(".PinglunActivity Bundle[{organizationId=5, type=2}]", opened(activity, row.findViewById(R.id.jgpl)));
        assertEquals(".KechengDetailActivity Bundle[{id=1}]", opened(activity, row.findViewById(R.id.rv_keitem)));
    }
}
