/*
 * Drives the two-step registration screen against a scripted Backend. The first step takes the
 * phone, SMS code and passwords; the second takes the avatar, grade, area, nickname, age and sex.
 * Each helper click or pick is followed by Net.settle, so server replies are handled before the
 * next action. One test registers fully and checks the saveUser body, one walks every validation
 * message, and one completes a registration that arrives with an openId, which logs the user in
 * instead of returning to login.
 */
package com.renvoto.xiangguoedu;

import android.content.Intent;
import android.preference.PreferenceManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.support.v4.content.LocalBroadcastManager;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.renvoto.xiangguoedu.model.User;
import com.renvoto.xiangguoedu.network.Backend;
import com.renvoto.xiangguoedu.network.Net;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

import okhttp3.mockwebserver.MockWebServer;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ZhuceActivityTest {
    @Rule
    public MockWebServer server = new MockWebServer();
    /**
     * Built at field time so the first-level lists of both pickers have an answer; calling answer
     * again for the same path replaces it, and later requests see only the newest one.
     */
    private final Backend backend = Backend.on(server)
            .answer("mobile/jiaoyu/getAreaById", "{\"status\":200,\"list\":[{\"id\":1,\"name\":\"浙江省\"}]}")
            .answer("mobile/organization/getOrganizationCategoryfl", "{\"status\":200,\"list\":[{\"id\":2,\"name\":\"小学\"}]}");
    private ZhuceActivity activity;

    private void start(Intent intent) {
        // setup() runs the activity through create, start and resume; settling then lets the
        // requests started there finish.
        activity = Robolectric.buildActivity(ZhuceActivity.class, intent).setup().get();
        Net.settle();
    }

    private void set(int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private void click(int id) {
        activity.findViewById(id).performClick();
        Net.settle();
    }

    /** Taps a row of the list in the popup showing. */
    private void pick(int list, int row, int button) {
        // A popup is not part of the activity's view tree, so the list is found through the latest
        // popup window that Robolectric tracked.
        RecyclerView rv = (RecyclerView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow()
                .getContentView().findViewById(list);
        // Measuring at exactly 1000 wide and up to 2000 high, then laying out by hand, gives the
        // list its children, so the row's view holder can be found.
        rv.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.AT_MOST));
        rv.layout(0, 0, 1000, rv.getMeasuredHeight());
        rv.findViewHolderForAdapterPosition(row).itemView.findViewById(button).performClick();
        Net.settle();
    }

    /**
     * Opens the stage picker, then swaps the category answer so the next level lists grade 21, and
     * picks stage row 0 (id 2). It then opens the grade picker and picks its row 0, which is why
     * saveUser later sends gradeId 2 and childKnowledgecategoryId 21.
     */
    private void pickGrade() {
        click(R.id.zc_jyjd);
        backend.answer("mobile/organization/getOrganizationCategoryfl", "{\"status\":200,\"list\":[{\"id\":21,\"name\":\"一年级\"}]}");
        pick(R.id.zc_lb, 0, R.id.item_tuijian);
        click(R.id.zc_nj);
        pick(R.id.zc_lb, 0, R.id.item_tuijian);
    }

    /**
     * Parses the body of the i-th saveUser request, counting from zero, as a JSON object.
     */
    private JsonObject saved(int i) {
        return new JsonParser().parse(backend.to("mobile/me/saveUser").get(i).getBody().readUtf8()).getAsJsonObject();
    }

    @Test
    public void registersWithSmsCodeAvatarAndPickersThenGoesToLogin() throws Exception {
        backend.answer("mobile/me/sendMessage", "{\"status\":200,\"msg\":\"发送成功\"}")
                .answer("mobile/UserApi/uploadFile", "{\"status\":200,\"list\":[\"upload/a1.png\"]}")
                .answer("mobile/me/saveUser", "{\"status\":200,\"msg\":\"注册成功\",\"data\":{\"id\":9}}");
        // An empty Intent carries no "user" extra, so this registration has no openId.
        start(new Intent());
        set(R.id.zc_sjh, "13700000000");
        click(R.id.zc_yzm_btn);
        // The code request carries the phone number only in the query string.
        assertTrue(backend.to("mobile/me/sendMessage").get(0).getPath().endsWith("?phone=13700000000"));
        set(R.id.zc_yzm, "246810");
        set(R.id.zc_mm, "abc123");
        set(R.id.zc_qrmm, "abc123");
        set(R.id.zc_yqm, "XG0001");
        // xiayiye moves on only when every first-step check passes; line2 becoming visible shows
        // that it did.
        click(R.id.xiayiye);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.line2).getVisibility());

        File image = File.createTempFile("avatar", ".png");
        Files.write(image.toPath(), new byte[]{1, 2, 3});
        // The avatar arrives as a local "refresh" broadcast carrying the file path; the screen
        // then uploads the file, and the multipart body contains the temp file's name.
        LocalBroadcastManager.getInstance(activity).sendBroadcast(new Intent("refresh").putExtra("path", image.getPath()));
        Net.settle();
        assertTrue(backend.to("mobile/UserApi/uploadFile").get(0).getBody().readUtf8().contains(image.getName()));

        pickGrade();
        click(R.id.zc_jy);
        // Replaced before the province is picked, so the right-hand list gets the city with id 11
        // while the province keeps id 1.
        backend.answer("mobile/jiaoyu/getAreaById", "{\"status\":200,\"list\":[{\"id\":11,\"name\":\"杭州市\"}]}");
        pick(R.id.zjy_dizhirc_l, 0, R.id.item_tj_btn);
        pick(R.id.zjy_dizhirc_r, 0, R.id.item_tj_btn);
        // The area field shows the province name followed directly by the city name.
        assertEquals("浙江省杭州市", text(R.id.zc_jy));
        set(R.id.zc_nc, "小明");
        set(R.id.zc_nl, "8");
        click(R.id.famale_rb);
        click(R.id.zhuce);

        JsonObject user = saved(0);
        assertEquals("13700000000", user.get("phone").getAsString());
        // Password and SMS code are joined into one string so both can be checked in a single
        // assertion.
        assertEquals("abc123|246810", user.get("passWord").getAsString() + "|" + user.get("code").getAsString());
        assertEquals("upload/a1.png", user.get("path").getAsString());
        // In order these are invite code, nickname, sex 1 from famale_rb, age 8, stage 2, grade
        // 21, province 1, city 11 and an empty openId; sex, age and the ids print bare because
        // they are JSON numbers.
        assertEquals("XG0001|小明|1|8|2|21|1|11|", user.get("barCode").getAsString() + "|" + user.get("nickName").getAsString() + "|" + user.get("sex") + "|"
                + user.get("age") + "|" + user.get("gradeId") + "|" + user.get("childKnowledgecategoryId") + "|"
                + user.get("areaId") + "|" + user.get("childAreaId") + "|" + user.get("openId").getAsString());
        assertEquals("注册成功", ShadowToast.getTextOfLatestToast());
        // An ordinary registration ends on the login screen rather than logging the user in.
        assertEquals(LoginActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void eachCheckAndRefusalShowsItsMessage() {
        // Status 201 is a refusal, and its msg is what the screen toasts.
        backend.answer("mobile/me/sendMessage", "{\"status\":201,\"msg\":\"发送过于频繁\"}");
        start(new Intent());
        set(R.id.zc_sjh, "1370000");
        // A seven-digit number fails the phone check, so the local message is shown instead of the
        // server's.
        click(R.id.zc_yzm_btn);
        assertEquals("请填写正确手机号", ShadowToast.getTextOfLatestToast());
        set(R.id.zc_sjh, "13700000000");
        click(R.id.zc_yzm_btn);
        assertEquals("发送过于频繁", ShadowToast.getTextOfLatestToast());

        // Each row holds the password, confirmation, SMS code and the expected toast. Each row
        // fills one more field, so the checks fire in turn, and the password mismatch is reported
        // before the missing code.
        String[][] steps = {{"", "", "", "请输入密码"}, {"a1", "", "", "请输入确认密码"}, {"a1", "a2", "", "两次密码不同"},
                {"a1", "a1", "", "请输入验证码"}};
        for (String[] step : steps) {
            set(R.id.zc_mm, step[0]);
            set(R.id.zc_qrmm, step[1]);
            set(R.id.zc_yzm, step[2]);
            click(R.id.xiayiye);
            assertEquals(step[3], ShadowToast.getTextOfLatestToast());
        }
        // No step passed, so the second step stays hidden.
        assertEquals(View.GONE, activity.findViewById(R.id.line2).getVisibility());

        // On the second step the nickname is checked before the grade; the empty saveUser list
        // confirms that neither refusal sent a request.
        click(R.id.zhuce);
        assertEquals("请输入昵称", ShadowToast.getTextOfLatestToast());
        set(R.id.zc_nc, "小明");
        click(R.id.zhuce);
        assertEquals("请选择年级", ShadowToast.getTextOfLatestToast());
        assertTrue(backend.to("mobile/me/saveUser").isEmpty());
    }

    @Test
    public void weChatUserCompletesRegistrationAndIsLoggedIn() {
        // A User with an openId, passed as the "user" extra, opens registration in this mode, and
        // its nickname prefills zc_nc.
        User weChat = new User();
        weChat.setOpenId("wx_new");
        weChat.setNickName("微信用户");
        start(new Intent().putExtra("user", weChat));
        assertEquals("微信用户", text(R.id.zc_nc));
        pickGrade();

        // A refused save keeps the screen open and shows the server's message, so a second tap
        // sends another saveUser request.
        backend.answer("mobile/me/saveUser", "{\"status\":201,\"msg\":\"该手机号已注册\"}");
        click(R.id.zhuce);
        assertEquals("该手机号已注册", ShadowToast.getTextOfLatestToast());
        backend.answer("mobile/me/saveUser", "{\"status\":200,\"data\":{\"id\":10,\"nickName\":\"微信用户\"}}");
        click(R.id.zhuce);
        // saved(1) is the second, accepted request, and it still carries the openId from the
        // intent.
        assertEquals("wx_new", saved(1).get("openId").getAsString());
        // An accepted registration that came with an openId stores the returned user in App and in
        // the "id" preference, the same pair Backend.login sets, and then opens the main screen.
        assertEquals(10, App.init().getCurrentUser().getId());
        assertEquals(10, PreferenceManager.getDefaultSharedPreferences(activity).getLong("id", -1));
        assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
