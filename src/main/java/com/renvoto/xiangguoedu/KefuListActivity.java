/*
 * Lists the logged-in user's chat conversations, 10 per page, and opens ChatActivity for a tapped
 * row. The "type" extra picks the title and which fields of each Kefu row are shown, and is also
 * sent to the server. kefulist collects the pages: onResume and pull-to-refresh replace it with an
 * empty list and request page 1, and scrolling to the bottom requests the next page only when
 * every page so far came back full. Each row keeps its Kefu as a tag, which the click listener
 * reads to fill the chat intent.
 */
package com.renvoto.xiangguoedu;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.RequiresApi;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.renvoto.xiangguoedu.baseCommon.BaseActivity;
import com.renvoto.xiangguoedu.model.Kefu;
import com.renvoto.xiangguoedu.network.HttpResult;
import com.renvoto.xiangguoedu.network.MainClient;
import com.renvoto.xiangguoedu.network.ObjectCallBack;
import com.renvoto.xiangguoedu.util.Config;

import java.util.ArrayList;
import java.util.List;

import net.idik.lib.slimadapter.SlimAdapter;
import net.idik.lib.slimadapter.SlimInjector;
import net.idik.lib.slimadapter.viewinjector.IViewInjector;

public class KefuListActivity extends BaseActivity {
    private ImageView back;
    private RecyclerView kf_rc;
    private SwipeRefreshLayout kf_sw;
    private SlimAdapter adapter;
    /**
     * Holds every row loaded since the last reset; the adapter gets the whole list after each page
     * is appended.
     */
    private List<Kefu> kefulist;
    /**
     * 1-based page number sent to the server; it is raised before the next page's request is made.
     */
    private int page = 1;
    private TextView kfxx;
    /**
     * Any value other than 1 or 2, including the default 0, shows the third title and the
     * kfUserName/content row fields.
     */
    private int type = 0;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_kefu_list);
//        获取传递来的信息type
        type = getIntent().getIntExtra("type", 0);
        initView();
        initCommon();

    }

    private void initView() {
        // Replaced again in onResume, which runs after onCreate and makes the first request.
        kefulist = new ArrayList<>();
        back = (ImageView) findViewById(R.id.back);
        kf_rc = (RecyclerView) findViewById(R.id.kf_rc);
        kf_sw = (SwipeRefreshLayout) findViewById(R.id.kf_sw);
        kfxx = (TextView) findViewById(R.id.kfxx);
    }

    private void initKefuList() {
        // App.init().user must be set, since its id is read directly; for page 2, user id 5 and
        // type 1 the query ends "page=2&limit=10&userId=5&type=1".
        String url = "/mobile/msgChat/getKfChatByUserId?page=" + page + "&limit=10&userId=" + App.init().user.getId() + "&type=" + type;
        new MainClient<Kefu>(this).getByAsyn(url, null, new ObjectCallBack<Kefu>() {
            @Override
            public void onSuccess(HttpResult<Kefu> t) {
                // A non-200 reply is ignored and the list keeps its current rows.
                if (t.getStatus() == 200) {

                    // New rows are appended in server order, so earlier pages stay at the top.
                    for (int i = 0; i < t.getList().size(); i++) {
                        kefulist.add(t.getList().get(i));
                    }
                    adapter.updateData(kefulist);

                }
            }

            @Override
            public void onError(String errMsg) {

            }

            @Override
            public void onLoading() {

            }
        });
    }

    @SuppressLint("NewApi")
    private void initCommon() {
        // Type 1 and 2 each have their own title; every other value shares the third.
        if (type == 1) {
            kfxx.setText("机构消息");
        } else if (type == 2) {
            kfxx.setText("用户消息");
        } else {
            kfxx.setText("客服消息");
        }

        back.setOnClickListener(donClickListener);
        LinearLayoutManager manager = new LinearLayoutManager(this);
        manager.setOrientation(LinearLayoutManager.VERTICAL);
        kf_rc.setLayoutManager(manager);
        adapter = SlimAdapter.create()
                .register(R.layout.kefu_list_item, new SlimInjector<Kefu>() {
                    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR1)
                    @Override
                    public void onInject(final Kefu kefu, IViewInjector injector) {
//                        类型为1时显示用户信息
                        if (type == 1) {
//                        图片
                            Picasso.with(KefuListActivity.this).load(Config.SERVER_RESOURCE + kefu.getUserPath()).into((ImageView) injector.findViewById(R.id.image));
                            injector.text(R.id.name, kefu.getUserName());
                            injector.text(R.id.content, kefu.getKcontent());
                        } else {
                            injector.text(R.id.name, kefu.getKfUserName());
                            injector.text(R.id.content, kefu.getContent());
                        }

                        // The num badge appears only for a count above 0; it is hidden otherwise
                        // so a recycled row does not keep an old count.
                        if (kefu.getNum() > 0) {
                            injector.text(R.id.num, kefu.getNum() + "");
                            injector.findViewById(R.id.num).setVisibility(View.VISIBLE);
                        } else {
                            injector.findViewById(R.id.num).setVisibility(View.GONE);
                        }

                        // The tag carries the row's Kefu to donClickListener, which casts it back
                        // from getTag().
                        injector.tag(R.id.rv_kefuitem, kefu);

                        injector.clicked(R.id.rv_kefuitem, donClickListener);

                    }
                })
                .attachTo(kf_rc);
        kf_rc.setAdapter(adapter);
//        下拉刷新
        kf_sw = (SwipeRefreshLayout) findViewById(R.id.kf_sw);
        kf_sw.setProgressViewOffset(true, 50, 200);
        kf_sw.setSize(SwipeRefreshLayout.LARGE);
        kf_sw.setColorSchemeResources(android.R.color.holo_blue_bright, android.R.color.holo_green_light, android.R.color.holo_orange_light, android.R.color.holo_red_light);
        kf_sw.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The list is reset and the spinner hidden at once; the rows on screen are
                // replaced only when page 1 arrives.
                page = 1;
                kefulist = new ArrayList<>();
                kf_sw.setRefreshing(false);
                initKefuList();
            }
        });

//        上拉加载
        kf_rc.setOnScrollListener(new RecyclerView.OnScrollListener() {
            /**
             * Callback method to be invoked when RecyclerView's scroll state changes.
             *
             * @param recyclerView The RecyclerView whose scroll state has changed.
             * @param newState     The updated scroll state. One of {@link #SCROLL_STATE_IDLE},
             *                     {@link #SCROLL_STATE_DRAGGING} or {@link #SCROLL_STATE_SETTLING}.
             */
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);

                // only a full last page of 10 means more items may follow
                if (newState == RecyclerView.SCROLL_STATE_IDLE && !recyclerView.canScrollVertically(1) && page * 10 == kefulist.size()) {
                    //加载你的数据
                    page = page + 1;
                    // Because page is raised before the reply arrives, the size check fails while
                    // a request is in flight, which keeps repeated idle events from asking again.
                    // After a full page 1 (size 10 = 1*10) page 2 is requested; if it brings 4
                    // rows, 14 differs from 20 and loading stops.
                    initKefuList();
                }
            }
        });
    }

    private View.OnClickListener donClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // A tap on a row arrives here as well as the back button, because onInject registers
            // this listener for rv_kefuitem.
            int id = v.getId();
            switch (id) {
                case R.id.back:
                    finish();
                    break;
                case R.id.rv_kefuitem:
                    Intent intent = new Intent(KefuListActivity.this, ChatActivity.class);
//                    都以string类型传入
                    Kefu kefu1 = (Kefu) v.getTag();
                    // Ids are concatenated with "" so ChatActivity receives every value as a
                    // string.
                    intent.putExtra("kfUserId", kefu1.getKfUserId() + "");
                    intent.putExtra("userId", kefu1.getUserId() + "");
                    intent.putExtra("organId", kefu1.getOrganId() + "");
                    intent.putExtra("organName", kefu1.getOrganName());
                    intent.putExtra("userName", kefu1.getUserName());
                    intent.putExtra("kfUserName", kefu1.getKfUserName());
                    startActivity(intent);
                    break;
            }
        }
    };

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on first show and on every return, for example from ChatActivity, so the list is
        // rebuilt from page 1 each time.
        page = 1;
        kefulist = new ArrayList<>();
        initKefuList();

    }
}
