/*
 * Drives the chat page against one MockWebServer that serves both the REST answers and a WebSocket
 * upgrade. The first test loads the history, sends a message over the socket and shows a frame
 * pushed by the server. The second checks that a refresh puts the older page before the rows
 * already shown. The third checks the sent timestamp's hour format. Config.SERVER_WEBSOCKET, the
 * default TimeZone and the RxWebSocket config are static and shared, and the last test puts the
 * zone and config back before it asserts.
 */
package com.renvoto.xiangguoedu;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.support.v4.content.LocalBroadcastManager;

import com.renvoto.xiangguoedu.network.Backend;
import com.renvoto.xiangguoedu.network.Net;
import com.renvoto.xiangguoedu.util.Config;
import com.renvoto.xiangguoedu.websocket.RxWebSocket;
import com.renvoto.xiangguoedu.websocket.WebSocketSubscriber;
import com.renvoto.xiangguoedu.websocket.WsConfig;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.SimpleTimeZone;
import java.util.TimeZone;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;
import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import rx.Subscription;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ChatActivityTest {
    @Rule
    public MockWebServer server = new MockWebServer();

    /**
     * The intent always carries userId "1" and an empty userName. kfUserId "0" with an organId
     * gives the organisation chat, whose title shows organName. kfUserId "1" with organId "0"
     * gives the service chat, whose title shows kfUserName.
     */
    static Intent chat(String kfUserId, String organId, String organName, String kfUserName) {
        return new Intent(RuntimeEnvironment.getApplication(), ChatActivity.class).putExtra("userId", "1")
                .putExtra("kfUserId", kfUserId).putExtra("organId", organId).putExtra("organName", organName)
                .putExtra("userName", "").putExtra("kfUserName", kfUserName);
    }

    /**
     * The row must already be laid out. Otherwise findViewHolderForAdapterPosition returns null
     * and this line throws.
     */
    static View row(ChatActivity activity, int i) {
        return ((RecyclerView) activity.findViewById(R.id.kefu_rc)).findViewHolderForAdapterPosition(i).itemView;
    }

    static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /**
     * Polls the condition for up to 10 seconds. Each round advances the main looper by 20 ms and
     * sleeps 10 ms, so socket threads and posted UI work can both move forward. The final assert
     * makes a timeout fail the test instead of letting it run on.
     */
    static void await(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(10);
        }
        assertTrue(done.getAsBoolean());
    }

    @Test
    public void organisationChatShowsHistorySendsOverTheSocketAndShowsWhatArrives() throws Exception {
        // The request paths asserted below carry userId=1.
        Backend.login(1, 0);
        final Backend backend = Backend.on(server).answer("mobile/msgChat/getKfChatByUserIdAndKfUserIdAndOrganId",
                "{\"status\":200,\"list\":[{\"msgType\":\"2\",\"content\":\"学费多少？\"},{\"msgType\":\"1\",\"content\":\"一学期2980元\"}]}");
        // The server's listener adds to this list on its own thread while the test reads it, so it
        // needs a list that is safe to use from both threads.
        final List<String> received = new CopyOnWriteArrayList<>();
        // A one-element array lets the anonymous listener hand the server-side socket to the test
        // body, because a local captured by it must be effectively final.
        final WebSocket[] peer = new WebSocket[1];
        final MockResponse upgrade = new MockResponse().withWebSocketUpgrade(new WebSocketListener() {
            @Override
            public void onOpen(WebSocket webSocket, Response response) {
                peer[0] = webSocket;
            }

            @Override
            public void onMessage(WebSocket webSocket, String text) {
                received.add(text);
                // Echoes each frame back to the app over the same socket.
                webSocket.send(text);
            }

            @Override
            public void onClosing(WebSocket webSocket, int code, String reason) {
                // Answers the app's close with the normal code 1000 so the close handshake
                // finishes.
                webSocket.close(1000, null);
            }
        });
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) throws InterruptedException {
                // Every path under /websocket gets the upgrade. All other requests go to the
                // backend's canned answers, so one server plays both roles.
                return request.getPath().startsWith("/websocket") ? upgrade : backend.dispatch(request);
            }
        });
        Config.SERVER_WEBSOCKET = server.url("/websocket").toString().replaceFirst("^http", "ws");
        // as MainActivity relays the socket's text frames
        Subscription relay = RxWebSocket.get(Config.SERVER_WEBSOCKET).subscribe(new WebSocketSubscriber() {
            @Override
            public void onMessage(String text) {
                // Each text frame is rebroadcast locally with action
                // "com.renvoto.xiangguoedu.chat" and the raw frame in the "msg" extra.
                LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication()).sendBroadcast(new Intent("com.renvoto.xiangguoedu.chat").putExtra("msg", text));
            }
        });
        ChatActivity activity = Robolectric.buildActivity(ChatActivity.class, chat("0", "1", "阳光学校", "")).setup().get();
        // Called before the assertions that read the history answer and the recorded request
        // paths.
        Net.settle();
        assertEquals("阳光学校", ((TextView) activity.findViewById(R.id.lxr)).getText().toString());
        assertEquals("/mobile/msgChat/getKfChatByUserIdAndKfUserIdAndOrganId?page=1&limit=10&userId=1&kfUserId=0&organId=1",
                backend.to("mobile/msgChat/getKfChatByUserIdAndKfUserIdAndOrganId").get(0).getPath());
        assertEquals("/mobile/msgChat/changeMsgTypeByUserIdAndKfUserIdAndOrganId?userId=1&kfUserId=0&organId=1&type=1",
                backend.to("mobile/msgChat/changeMsgTypeByUserIdAndKfUserIdAndOrganId").get(0).getPath());
        // In the organisation chat, msgType "2" is drawn in the kefu_huifu layout with its text in
        // huifu_nr. msgType "1" is drawn in kefu_user with its text in name.
        assertEquals(View.VISIBLE, row(activity, 0).findViewById(R.id.kefu_huifu).getVisibility());
        assertEquals("学费多少？", text(row(activity, 0), R.id.huifu_nr));
        assertEquals(View.VISIBLE, row(activity, 1).findViewById(R.id.kefu_user).getVisibility());
        assertEquals("一学期2980元", text(row(activity, 1), R.id.name));

        // Waits until the server has seen the socket open, so the send below goes over a live
        // connection.
        await(() -> peer[0] != null);
        ((EditText) activity.findViewById(R.id.tv_smsg)).setText("可以试听吗？");
        activity.findViewById(R.id.btn_send).performClick();
        final RecyclerView rv = (RecyclerView) activity.findViewById(R.id.kefu_rc);
        // The third row stands for the message just sent, after the two history rows.
        await(() -> rv.getAdapter().getItemCount() == 3);
        // The first argument is the frame itself, printed if the check fails. Note that msgType
        // and organId go out as JSON numbers, while the history answer gave msgType as a string.
        assertTrue(received.get(0), received.get(0).contains("\"mtype\":\"send\"") && received.get(0).contains("\"msgType\":2")
                && received.get(0).contains("\"organId\":1") && received.get(0).contains("\"content\":\"可以试听吗？\""));
        assertEquals("可以试听吗？", text(row(activity, 2), R.id.huifu_nr));

        // A frame pushed by the server reaches the page only through the relay subscribed above.
        peer[0].send("{\"msgType\":\"1\",\"content\":\"可以\",\"organPath\":\"o.png\"}");
        await(() -> rv.getAdapter().getItemCount() == 4);
        Net.settle();
        assertEquals("可以", text(row(activity, 3), R.id.name));
        // One change-type request comes when the page opens and a second after the incoming frame,
        // making two.
        assertEquals(2, backend.to("mobile/msgChat/changeMsgTypeByUserIdAndKfUserIdAndOrganId").size());
        // Unsubscribing and then idling the main looper lets the socket teardown run before the
        // next test starts.
        relay.unsubscribe();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void serviceChatPutsTheOlderPageBeforeTheShownOnes() throws Exception {
        Backend backend = Backend.on(server).answer("mobile/msgChat/getKfChatByUserIdAndKfUserIdAndOrganId",
                "{\"status\":200,\"list\":[{\"msgType\":\"6\",\"content\":\"有其他问题随时联系我们。\"}]}");
        ChatActivity activity = Robolectric.buildActivity(ChatActivity.class, chat("1", "0", "", "小乡客服")).setup().get();
        Net.settle();
        assertEquals("小乡客服", ((TextView) activity.findViewById(R.id.lxr)).getText().toString());
        // The service chat sends type=6, where the organisation chat sends type=1.
        assertTrue(backend.to("mobile/msgChat/changeMsgTypeByUserIdAndKfUserIdAndOrganId").get(0).getPath().endsWith("&type=6"));

        backend.answer("mobile/msgChat/getKfChatByUserIdAndKfUserIdAndOrganId",
                "{\"status\":200,\"list\":[{\"msgType\":\"5\",\"content\":\"你好\"}]}");
        SwipeRefreshLayout sw = (SwipeRefreshLayout) activity.findViewById(R.id.kefu_sw);
        // SwipeRefreshLayout keeps its listener in the private field mListener. Calling onRefresh
        // on it directly runs the same refresh a pull-down would, without a touch gesture.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(sw)).onRefresh();
        Net.settle();
        // The refresh asks for the next page, so the second history request carries page=2.
        assertTrue(backend.to("mobile/msgChat/getKfChatByUserIdAndKfUserIdAndOrganId").get(1).getPath().contains("page=2&"));
        // After the refresh the older message ("你好", msgType "5") is row 0 in huifu_nr. The
        // message shown first has moved to row 1, in name.
        assertEquals("你好", text(row(activity, 0), R.id.huifu_nr));
        assertEquals("有其他问题随时联系我们。", text(row(activity, 1), R.id.name));
    }

    @Test
    public void anAfternoonMessageIsTimedOnThe24HourClock() {
        Backend.on(server);
        TimeZone zone = TimeZone.getDefault();
        int utc = Calendar.getInstance(TimeZone.getTimeZone("UTC")).get(Calendar.HOUR_OF_DAY);
        // Picks a whole-hour offset so the local hour is 14 now. For example, UTC hour 3 gives
        // (14-3+36)%24-12 = 11, so UTC+11 and 3+11 = 14. UTC hour 20 gives (14-20+36)%24-12 = -6,
        // so UTC-6 and 20-6 = 14. The offset always falls between -12 and +11 hours.
        TimeZone.setDefault(new SimpleTimeZone(((14 - utc + 36) % 24 - 12) * 3600000, "PM")); // 14 o'clock here
        // The sent text is read back from the last log entry under the "RxWebSocket" tag, so
        // logging has to be on before the send.
        RxWebSocket.setConfig(new WsConfig.Builder().setShowLog(true).build()); // logs what it drops
        ChatActivity activity = Robolectric.buildActivity(ChatActivity.class, chat("1", "0", "", "小乡客服")).setup().get();
        Net.settle();
        ((EditText) activity.findViewById(R.id.tv_smsg)).setText("你好");
        activity.findViewById(R.id.btn_send).performClick();
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("RxWebSocket");
        String sent = logs.get(logs.size() - 1).msg;
        // The leading double quote is not a SimpleDateFormat pattern letter, so it is printed as
        // is. The check therefore needs the time string to start right after a JSON quote and use
        // the 24-hour HH field, for example "14:" rather than "02:". This runs before the zone is
        // restored, so it formats in the same 14 o'clock zone.
        String hour = new SimpleDateFormat("\"yyyy-MM-dd HH:").format(new Date());
        // The config and zone are put back before the assert, so a failure does not leave them
        // changed for later tests.
        RxWebSocket.setConfig(new WsConfig.Builder().build());
        TimeZone.setDefault(zone);
        assertTrue(sent, sent.contains(hour));
    }
}
