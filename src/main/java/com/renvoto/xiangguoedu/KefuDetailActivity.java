/*
 * Shows a pull-to-refresh list on a RecyclerView with a back button. initView must run before
 * initCommon, which configures those views and attaches a SlimAdapter registered for Organization
 * rows. The screen keeps a page counter that pull-to-refresh resets to 1 and that advances each
 * time scrolling comes to rest.
 */
package com.renvoto.xiangguoedu;

import android.annotation.SuppressLint;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.RequiresApi;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import com.renvoto.xiangguoedu.baseCommon.BaseActivity;
import com.renvoto.xiangguoedu.model.Organization;

import net.idik.lib.slimadapter.SlimAdapter;
import net.idik.lib.slimadapter.SlimInjector;
import net.idik.lib.slimadapter.viewinjector.IViewInjector;

public class KefuDetailActivity extends BaseActivity {
    private ImageView back;
    private RecyclerView kefu_rc;

    private SwipeRefreshLayout kefu_sw;
    private SlimAdapter adapter;
    /**
     * Starts at 1, and onRefresh sets it back to 1.
     */
    private int page = 1;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_kefu_detail);
        initView();
        // initCommon uses the views that initView looks up, so the order matters.
        initCommon();
    }

    private void initView() {
        back = (ImageView) findViewById(R.id.back);
        kefu_rc = (RecyclerView) findViewById(R.id.kefu_rc);
        kefu_sw = (SwipeRefreshLayout) findViewById(R.id.kefu_sw);
    }

    @SuppressLint("NewApi")
    private void initCommon() {
        back.setOnClickListener(donClickListener);
        LinearLayoutManager manager = new LinearLayoutManager(this);
        manager.setOrientation(LinearLayoutManager.VERTICAL);
        kefu_rc.setLayoutManager(manager);
        adapter = SlimAdapter.create()
                .register(R.layout.kefu_detail_item, new SlimInjector<Organization>() {
                    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR1)
                    @Override
                    public void onInject(final Organization organization, IViewInjector injector) {

                    }
                })
                .attachTo(kefu_rc);
        kefu_rc.setAdapter(adapter);
//        下拉刷新
        kefu_sw = (SwipeRefreshLayout) findViewById(R.id.kefu_sw);
        // The refresh spinner scales in and moves between 50 and 200 pixels from the top.
        kefu_sw.setProgressViewOffset(true, 50, 200);
        kefu_sw.setSize(SwipeRefreshLayout.LARGE);
        // The spinner cycles through these four system colors.
        kefu_sw.setColorSchemeResources(android.R.color.holo_blue_bright, android.R.color.holo_green_light, android.R.color.holo_orange_light, android.R.color.holo_red_light);
        kefu_sw.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The spinner is hidden right away, so it is only visible during the pull gesture.
                page = 1;
                kefu_sw.setRefreshing(false);
            }
        });

//        上拉加载
        kefu_rc.setOnScrollListener(new RecyclerView.OnScrollListener() {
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
                // Each time scrolling settles to SCROLL_STATE_IDLE, page grows by one, wherever
                // the list is.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    page = page + 1;
                }
            }
        });
    }

    private View.OnClickListener donClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Only the back button is handled; it closes the screen.
            int id = v.getId();
            switch (id) {
                case R.id.back:
                    finish();
                    break;

            }
        }
    };

}
