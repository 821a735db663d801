/*
 * Loads articles page by page into a RecyclerView. initData requests the page numbered by `page`,
 * appends the results to `list` and gives the whole list to the adapter. The scroll listener is
 * attached only after a full page of 20 arrives. When scrolling stops, the listener detaches
 * itself, increments `page` and calls initData, so only one next-page request runs at a time. A
 * short or empty page leaves no listener, which ends paging.
 */
package com.renvoto.xiangguoedu;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.squareup.picasso.Picasso;
import com.renvoto.xiangguoedu.baseCommon.BaseActivity;
import com.renvoto.xiangguoedu.model.News;
import com.renvoto.xiangguoedu.network.HttpResult;
import com.renvoto.xiangguoedu.network.MainClient;
import com.renvoto.xiangguoedu.network.ObjectCallBack;
import com.renvoto.xiangguoedu.util.Config;

import java.util.ArrayList;
import java.util.List;

import net.idik.lib.slimadapter.SlimAdapter;
import net.idik.lib.slimadapter.SlimInjector;
import net.idik.lib.slimadapter.viewinjector.IViewInjector;

/**
 * Articles of the knowledge category in the "id" extra (-1: the newest of all), titled by the
 * "title" extra, 20 a page; the next page loads when scrolling stops. A row opens the article.
 */
public class ZhishikuListActivity extends BaseActivity {
    private SlimAdapter adapter;
    /**
     * Holds every page loaded so far; the adapter is always given this whole list, not just the
     * newest page.
     */
    private List<News> list = new ArrayList<>();
    private RecyclerView zsklist_rc;
    /**
     * Category from the intent, or -1 when the extra is absent; it is sent unchanged as
     * knowledgecategoryId.
     */
    private long id;
    /**
     * Zero-based page index, starting at the default 0; only the scroll listener increments it.
     */
    private int page;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_zhi_shi_ku_search_list);
        id = getIntent().getLongExtra("id", -1);
        ((TextView) findViewById(R.id.zsklist_title)).setText(getIntent().getStringExtra("title"));
        zsklist_rc = (RecyclerView) findViewById(R.id.zsklist_rc);
        zsklist_rc.setLayoutManager(new LinearLayoutManager(this));
        adapter = SlimAdapter.create().register(R.layout.item_home_news, new SlimInjector<News>() {
            @Override
            public void onInject(final News data, IViewInjector injector) {
                // Adding an empty string turns the volume into text; a null field would show as
                // the word null.
                injector.text(R.id.tv_views, data.getVolume() + "")
                        .text(R.id.tv_title, data.getTitle() + "")
                        .text(R.id.tv_from, data.getAuthor() + "");
                // Article image paths are relative and get the server resource base prepended.
                Picasso.with(ZhishikuListActivity.this).load(Config.SERVER_RESOURCE + data.getPath())
                        .into((ImageView) injector.findViewById(R.id.iv_main));
                injector.clicked(R.id.item_news, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(ZhishikuListActivity.this, ZhishikuInfoActivity.class);
                        // The tapped article is passed whole to the detail screen under "data".
                        intent.putExtra("data", data);
                        startActivity(intent);
                    }
                });
            }
        }).attachTo(zsklist_rc);
        initData();
    }

    private void initData() {
        // Example: page 2 of category 7 requests page=2&limit=20&name=&knowledgecategoryId=7, with
        // an empty name filter.
        String url = "mobile/article/getArticleBySearch?page=" + page + "&limit=20&name=&knowledgecategoryId=" + id;
        new MainClient<News>(this).postByAsyn(url, null, new ObjectCallBack<News>() {
            @Override
            public void onSuccess(HttpResult<News> result) {
                // An empty first page just shows nothing; an empty later page shows the
                // no-more-data toast. Either way the scroll listener is removed.
                if (result.getList() == null || result.getList().isEmpty()) {
                    if (page > 0) {
                        Toast.makeText(ZhishikuListActivity.this, "没有更多数据啦", Toast.LENGTH_LONG).show();
                    }
                    zsklist_rc.setOnScrollListener(null);
                    return;
                }
                list.addAll(result.getList());
                adapter.updateData(list);
                // Only a full page of 20 re-attaches the listener; a page of 13 ends paging. If
                // the total is exactly 40, the third request comes back empty and shows the toast.
                zsklist_rc.setOnScrollListener(result.getList().size() < 20 ? null : onScrollListener);
            }

            // Failures are ignored; the listener was detached before the request, so nothing
            // re-attaches it after a failed page.
            @Override
            public void onError(String errorMsg) {
            }

            @Override
            public void onLoading() {
            }
        });
    }

    /**
     * Any change to the idle state loads the next page, wherever the list has stopped, not only at
     * the bottom.
     */
    private RecyclerView.OnScrollListener onScrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                // Detaching before the request stops further idle events from starting a second
                // load before this one answers.
                recyclerView.setOnScrollListener(null);
                page++;
                initData();
            }
        }
    };

    public void back(View v) {
        finish();
    }
}
