/*
 * Customer-service chat between this user and either an organization or a staff member. onCreate
 * parses three ids from string extras, wires the send button and registers the broadcast receiver.
 * It then loads the newest history page and marks the conversation read. Outgoing text goes out as
 * JSON through RxWebSocket. Incoming messages are appended at the bottom by the receiver.
 * Pull-to-refresh fetches the next older page and puts it in front. kefulist is the one list the
 * adapter shows. Types "2" and "5", the two values this screen sends, are drawn in the reply row
 * and all others in the user row.
 */
package com.renvoto.xiangguoedu;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.RequiresApi;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.support.v4.content.LocalBroadcastManager;

import com.google.gson.Gson;
import com.squareup.picasso.Picasso;
import com.renvoto.xiangguoedu.baseCommon.BaseActivity;
import com.renvoto.xiangguoedu.model.Kefu;
import com.renvoto.xiangguoedu.network.HttpResult;
import com.renvoto.xiangguoedu.network.MainClient;
import com.renvoto.xiangguoedu.network.ObjectCallBack;
import com.renvoto.xiangguoedu.util.Config;
import com.renvoto.xiangguoedu.websocket.RxWebSocket;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.idik.lib.slimadapter.SlimAdapter;
import net.idik.lib.slimadapter.SlimInjector;
import net.idik.lib.slimadapter.viewinjector.IViewInjector;

/**
 * Customer-service chat: history is paged from the server and new messages arrive by broadcast on
 * "com.renvoto.xiangguoedu.chat".
 */
public class ChatActivity extends BaseActivity {
    RecyclerView rvChats;
    private Button btnSend;
    private SlimAdapter adapter;
    private ImageView back;
    private SwipeRefreshLayout kefu_sw;
    /**
     * History page last requested. 1 is the newest, and each pull-to-refresh raises it by one.
     */
    private int page = 1;
    private EditText tvSmsg;
    private TextView lxr;
    /**
     * Long.parseLong throws if an extra is missing or is not a number, so callers must pass all
     * three as numeric strings. Whether organId or kfUserId is positive decides the title, the
     * msgType sent and the read type.
     */
    private long userId,kfUserId,organId;
    private List<Kefu> kefulist;
    /**
     * Each broadcast carries one message as JSON in "msg". Types other than "2" and "5" come from
     * the other side, so they also mark the chat read before the message is appended as the newest
     * row.
     */
    BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String msg = intent.getStringExtra("msg");
            Log.e("ChatActivity",msg);
            Gson gson = new Gson();
            Kefu kefu = gson.fromJson(msg,Kefu.class);
            // getMsgType must not return null, or equals throws here.
            if (!kefu.getMsgType().equals("2") && !kefu.getMsgType().equals("5")) {
                msgRead();
            }
            kefulist.add(kefu);
            adapter.updateData(kefulist);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_kefu_detail);
        Intent intent  = getIntent();
        userId = Long.parseLong(intent.getStringExtra("userId"));
        kfUserId = Long.parseLong(intent.getStringExtra("kfUserId"));
        organId = Long.parseLong(intent.getStringExtra("organId"));
        String organName = intent.getStringExtra("organName");
        String kfUserName = intent.getStringExtra("kfUserName");
        String userName = intent.getStringExtra("userName");
        lxr = (TextView) findViewById(R.id.lxr);
        if (organId > 0) {
            lxr.setText(organName);
        }
        // If both ids are positive, the staff name wins because it is set second.
        if (kfUserId > 0) {
            lxr.setText(kfUserName);
        }
        rvChats = (RecyclerView)findViewById(R.id.kefu_rc);
        btnSend = (Button) findViewById(R.id.btn_send);
        btnSend.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // tvSmsg is assigned further down in onCreate, before any click can run this.
                String msg = tvSmsg.getText().toString();
                // The box is cleared before the check, so sending empty input only clears it.
                tvSmsg.setText("");
                if (msg != null && msg != "" && !msg.equals("")) {
                    Map map = new HashMap();
                    map.put("mtype", "send");
                    map.put("userType","2");
                    map.put("kfUserId",kfUserId);
                    map.put("organId",organId);
                    map.put("userId",userId);
                    // 2 for organization chats and 5 otherwise; the row renderer draws both as
                    // messages from this side.
                    if (organId > 0) {
                        map.put("msgType",2);
                    } else {
                        map.put("msgType",5);
                    }
                    map.put("content",msg);
                    // Formatted in the device's local time zone.
                    map.put("time",new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
                    String json = new Gson().toJson(map);
                    // Nothing is added to kefulist here; the list changes only through the
                    // receiver and through history loads.
                    RxWebSocket.send(Config.SERVER_WEBSOCKET,json);
                }
            }
        });
        tvSmsg = (EditText) findViewById(R.id.tv_smsg);

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.renvoto.xiangguoedu.chat");
        // Registered for the activity's lifetime and removed again in onDestroy.
        LocalBroadcastManager.getInstance(this).registerReceiver(mBroadcastReceiver, intentFilter);
        initCommon();
        initValue();
        msgRead();
    }


    private void initCommon() {
        // The adapter and this list are what initValue's callback and the receiver update.
        kefulist = new ArrayList<>();
        back = (ImageView) findViewById(R.id.back);
        back.setOnClickListener(donClickListener);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        rvChats.setLayoutManager(linearLayoutManager);
        adapter = SlimAdapter.create()
                .register(R.layout.kefu_detail_item, new SlimInjector<Kefu>() {
                    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR1)
                    @Override
                    public void onInject(Kefu data, IViewInjector injector) {
                        // Outgoing types show only the reply row and hide the user row; every
                        // other type does the reverse.
                        if (data.getMsgType().equals("5") || data.getMsgType().equals("2")) {
                            injector.text(R.id.huifu_nr, data.getContent());
                            injector.findViewById(R.id.kefu_user).setVisibility(View.GONE);
                            injector.findViewById(R.id.kefu_huifu).setVisibility(View.VISIBLE);
                        } else {
                            // Type "6" skips the image load. Other types load the organization
                            // image from SERVER_RESOURCE plus organPath. Both paths then set the
                            // name and reply texts to the content.
                            if (data.getMsgType().equals("6")) {
                                injector.text(R.id.name, data.getContent());
                            } else {
                                Picasso.with(ChatActivity.this)
                                        .load(Config.SERVER_RESOURCE + data.getOrganPath())
                                        .into((ImageView) injector.findViewById(R.id.image));
                            }

                            injector.text(R.id.name,data.getContent());
                            injector.text(R.id.huifu_nr,data.getContent());
                            injector.findViewById(R.id.kefu_huifu).setVisibility(View.GONE);
                            injector.findViewById(R.id.kefu_user).setVisibility(View.VISIBLE);
                        }
                    }
                })
                .attachTo(rvChats);

        kefu_sw = (SwipeRefreshLayout) findViewById(R.id.kefu_sw);
        kefu_sw.setProgressViewOffset(true,50,200);
        kefu_sw.setSize(SwipeRefreshLayout.LARGE);
        kefu_sw.setColorSchemeResources(
                android.R.color.holo_blue_bright,
                android.R.color.holo_green_light,
                android.R.color.holo_orange_light,
                android.R.color.holo_red_light);

        kefu_sw.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Asks for the next older page. The spinner is stopped at once, not when the reply
                // arrives.
                page ++;
                initValue();
                kefu_sw.setRefreshing(false);
            }
        });
    }
    private View.OnClickListener donClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.back:
                    finish();
                    break;
                default:
                    break;
            }
        }
    };

    private void initValue() {
        // Ten messages per page, filtered by all three ids; a non-positive id is still sent as its
        // number.
        String url = "/mobile/msgChat/getKfChatByUserIdAndKfUserIdAndOrganId?page=" + page
                +"&limit=10&userId="+userId+"&kfUserId="+kfUserId+"&organId="+organId;

        MainClient getByAsyn = new MainClient<>(this);
        getByAsyn.getByAsyn(url, null, new ObjectCallBack<Kefu>() {
            @Override
            public void onLoading() {

            }

            @Override
            public void onSuccess(HttpResult<Kefu> result) {
                if (result.getStatus() == 200) {
                    // The fetched page is older, so it goes in front: with 10 rows shown and 10
                    // fetched, the new list holds 20, with the fetched ones first.
                    if (result.getList().size() > 0) {
                        List<Kefu> list = new ArrayList<>();
                        list = result.getList();
                        for (int i = 0; i < kefulist.size() ; i ++) {
                            list.add(kefulist.get(i));
                        }
                        kefulist = list;
                        adapter.updateData(kefulist);
                    } else {
                        // An empty first page resets the list. An empty later page changes
                        // nothing, and page stays raised, so the next refresh asks one page
                        // further on.
                        if (page == 1) {
                            kefulist = new ArrayList<>();
                        }
                    }
                }
            }

            @Override
            public void onError(String msg) {

            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mBroadcastReceiver);
    }

    private void msgRead() {
        // The read type is 1 for organization chats and 6 otherwise, mirroring the 2/5 split used
        // when sending.
        Integer msgType = 0;
        if (organId > 0) {
            msgType = 1;
        } else {
            msgType = 6;
        }
        String url = "/mobile/msgChat/changeMsgTypeByUserIdAndKfUserIdAndOrganId?userId="+userId+"&kfUserId="+kfUserId+"&organId="+organId+"&type="+msgType;

        MainClient getByAsyn = new MainClient<>(this);
        getByAsyn.getByAsyn(url, null, new ObjectCallBack<Kefu>() {
            @Override
            public void onLoading() {

            }

            @Override
            public void onSuccess(HttpResult<Kefu> result) {
                // The reply is not used, so a failed mark-read leaves nothing changed on screen.
                if (result.getStatus() == 200) {

                }
            }

            @Override
            public void onError(String msg) {

            }
        });
    }
}
