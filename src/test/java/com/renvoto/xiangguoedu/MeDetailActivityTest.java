/*
 * Tests the profile editing screen. It loads the user by id; shows nickname, education stage,
 * grade, city, district and sex; and saves changes to mobile/UserApi/changusergeren. The stage,
 * grade and address pickers are popups holding RecyclerViews, and the tests tap their items
 * through pick. A "refresh" local broadcast carrying a file path uploads a new avatar, and the
 * returned path is saved with the other fields. A successful save shows a toast, finishes the
 * screen and sends one "reloadUser" broadcast. A missing grade or a refused save keeps the screen
 * open and shows a toast.
 */
package com.renvoto.xiangguoedu;

import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.support.v4.content.LocalBroadcastManager;

import com.renvoto.xiangguoedu.network.Backend;
import com.renvoto.xiangguoedu.network.Net;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import okhttp3.mockwebserver.MockWebServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MeDetailActivityTest {
    @Rule
    public MockWebServer server = new MockWebServer();

    /**
     * Only the grade id is filled in by String.format, and the grade name stays 三年级. So with 0 a
     * name is still shown, but the save treats the grade as not chosen.
     */
    private static final String USER = "{\"status\":200,\"data\":{\"id\":1,\"nickName\":\"小明妈妈\",\"sex\":1,\"age\":9,"
            + "\"school\":\"金水区实验小学\",\"email\":\"x@example.com\",\"path\":\"images/avatar/user1.png\","
            + "\"gradeId\":1,\"name\":\"小学\",\"childKnowledgecategoryId\":%d,\"catename\":\"三年级\","
            + "\"areaId\":1,\"areaname\":\"郑州市\",\"childAreaId\":101,\"childname\":\"金水区\"}}";

    /**
     * The profile answer and the login are set before the activity is built, and the settle lets
     * that answer fill the fields.
     */
    private MeDetailActivity open(Backend backend, int grade) {
        backend.answer("mobile/UserApi/getUserByUserId", String.format(USER, grade));
        Backend.login(1, 0);
        MeDetailActivity activity = Robolectric.buildActivity(MeDetailActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MeDetailActivity.class)).setup().get();
        Net.settle();
        return activity;
    }


    /** Opens the row's popup (row 0: the one open) and taps the view "tap" of the item at position in its list. */
    private static void pick(MeDetailActivity activity, int row, int list, int position, int tap) {
        // Row 0 skips the tap. It is for a list already on screen after the previous pick, such as
        // the district list that follows a city tap.
        if (row != 0) {
            activity.findViewById(row).performClick();
        }
        shadowOf(Looper.getMainLooper()).idle();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        RecyclerView rv = (RecyclerView) popup.getContentView().findViewById(list);
        // Taps the given view inside the item at that position, then settles so any request the
        // pick makes has come back.
        rv.findViewHolderForAdapterPosition(position).itemView.findViewById(tap).performClick();
        Net.settle();
    }

    @Test
    public void editsTheProfileAndSavesIt() throws Exception {
        Backend backend = Backend.on(server)
                .answer("mobile/organization/getOrganizationCategoryfl", "{\"status\":200,\"list\":[{\"id\":1,\"name\":\"小学\"},{\"id\":2,\"name\":\"初中\"}]}")
                .answer("mobile/jiaoyu/getAreaById", "{\"status\":200,\"list\":[{\"id\":1,\"name\":\"郑州市\"}]}")
                .answer("mobile/UserApi/uploadFile", "{\"status\":200,\"list\":[\"upload/a.png\"]}");
        MeDetailActivity activity = open(backend, 13);
        assertEquals("/mobile/UserApi/getUserByUserId?id=1", backend.to("mobile/UserApi/getUserByUserId").get(0).getPath());
        assertEquals("小明妈妈", Rows.text(activity, R.id.zc_nc));
        assertEquals("小学", Rows.text(activity, R.id.zc_jiaoyujieduan));
        assertEquals("三年级", Rows.text(activity, R.id.zc_nianji));
        // The city and district names are joined with no separator.
        assertEquals("郑州市金水区", Rows.text(activity, R.id.zc_jy));
        // sex 1 checks famale_rb; tapping male_rb below makes the saved sex 0.
        assertTrue(((RadioButton) activity.findViewById(R.id.famale_rb)).isChecked());

        ((EditText) activity.findViewById(R.id.zc_nc)).setText("明明");
        ((EditText) activity.findViewById(R.id.zc_nl)).setText("12");
        activity.findViewById(R.id.male_rb).performClick();
        // This answer is set before the stage pick, so the grade list that follows holds only 初二,
        // id 22.
        backend.answer("mobile/organization/getOrganizationCategoryfl", "{\"status\":200,\"list\":[{\"id\":22,\"name\":\"初二\"}]}");
        // Position 1 is 初中, id 2, so its grades are requested with pId=2 and type=1.
        pick(activity, R.id.zc_jyjd, R.id.zc_lb, 1, R.id.item_tuijian);
        assertEquals("/mobile/organization/getOrganizationCategoryfl?pId=2&type=1",
                backend.requests.get(backend.requests.size() - 1).getPath());
        pick(activity, R.id.zc_nj, R.id.zc_lb, 0, R.id.item_tuijian);
        assertEquals("初中", Rows.text(activity, R.id.zc_jiaoyujieduan));
        assertEquals("初二", Rows.text(activity, R.id.zc_nianji));
        // The districts for the tapped city come from this answer: 二七区, id 102.
        backend.answer("mobile/jiaoyu/getAreaById", "{\"status\":200,\"list\":[{\"id\":102,\"name\":\"二七区\"}]}");
        pick(activity, R.id.zc_jy, R.id.zjy_dizhirc_l, 0, R.id.item_tj_btn);
        pick(activity, 0, R.id.zjy_dizhirc_r, 0, R.id.item_tj_btn);
        assertEquals("郑州市二七区", Rows.text(activity, R.id.zc_jy));

        // The avatar arrives as a "refresh" broadcast with a file path. The screen uploads that
        // file, and the save then sends the uploaded path upload/a.png.
        File photo = File.createTempFile("avatar", ".png");
        Files.write(photo.toPath(), new byte[]{1, 2, 3});
        LocalBroadcastManager.getInstance(activity).sendBroadcast(new Intent("refresh").putExtra("path", photo.getPath()));
        Net.settle();
        assertTrue(backend.to("mobile/UserApi/uploadFile").get(0).getBody().readUtf8().contains(photo.getName()));

        // Listening starts before the save, so the reload broadcast sent by a successful save is
        // caught.
        List<Intent> reloads = Rows.heard("reloadUser");
        activity.findViewById(R.id.zhuce).performClick();
        Net.settle();
        JSONObject saved = new JSONObject(backend.to("mobile/UserApi/changusergeren").get(0).getBody().readUtf8());
        assertEquals(1, saved.getLong("id"));
        assertEquals("明明", saved.getString("nickName"));
        assertEquals(12, saved.getInt("age"));
        assertEquals(0, saved.getInt("sex"));
        assertEquals("upload/a.png", saved.getString("path"));
        // gradeId holds the stage id 2 and childKnowledgecategoryId the grade id 22. areaId keeps
        // the city 1, and childAreaId takes the district 102.
        assertEquals(2, saved.getLong("gradeId"));
        assertEquals(22, saved.getLong("childKnowledgecategoryId"));
        assertEquals(1, saved.getLong("areaId"));
        assertEquals(102, saved.getLong("childAreaId"));
        assertEquals("修改成功", ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
        assertEquals(1, reloads.size()); // the 我的 header reloads
    }

    @Test
    public void noGradeStopsTheSaveAndARefusedSaveShowsTheServersMessage() {
        Backend backend = Backend.on(server)
                .answer("mobile/organization/getOrganizationCategoryfl", "{\"status\":200,\"list\":[{\"id\":13,\"name\":\"三年级\"}]}")
                .answer("mobile/UserApi/changusergeren", "{\"status\":404,\"msg\":\"用户不存在\"}");
        MeDetailActivity activity = open(backend, 0);
        activity.findViewById(R.id.zhuce).performClick();
        // With grade id 0 the save stops at a toast, before any request is sent.
        assertEquals("请选择年级", ShadowToast.getTextOfLatestToast());
        assertTrue(backend.to("mobile/UserApi/changusergeren").isEmpty());

        // Picking the only grade, id 13, lets the save go out. The 404 answer's msg is toasted and
        // the screen stays open.
        pick(activity, R.id.zc_nj, R.id.zc_lb, 0, R.id.item_tuijian);
        activity.findViewById(R.id.zhuce).performClick();
        Net.settle();
        assertEquals("用户不存在", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
    }
}
