/*
 * Shows knowledge-base articles that match a search term in a vertical list, twenty per page, and
 * opens ZhishikuInfoActivity for a tapped article. The term comes from the "name" extra. initData
 * requests the page held in page, adds the results to list and decides whether the scroll listener
 * stays attached. The listener and the callback share page and list: the listener bumps page and
 * detaches itself, and the callback reattaches it or leaves it off, depending on what came back.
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

import java.util.List;

import net.idik.lib.slimadapter.SlimAdapter;
import net.idik.lib.slimadapter.SlimInjector;
import net.idik.lib.slimadapter.viewinjector.IViewInjector;

public class ZhiShiKuSearchListActivity extends BaseActivity {
    private SlimAdapter adapter;
    private List<News> list;
    private TextView zsklist_title;
    private RecyclerView zsklist_rc;
    private String title;
    /**
     * Page index, starting at 0 because int fields default to zero; it changes only in the scroll
     * listener and in the empty-page branch.
     */
    private int page;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_zhi_shi_ku_search_list);
        initView();//组件初始化
        initCommon();//公共
        initData();//加载数据
    }

    private void initView() {
        zsklist_title = (TextView) findViewById(R.id.zsklist_title);
        zsklist_rc = (RecyclerView) findViewById(R.id.zsklist_rc);
    }

    private void initCommon() {
        // Must be read before initData builds its URL from it, where Config.encode is applied to
        // it.
        title = getIntent().getStringExtra("name");
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        zsklist_rc.setLayoutManager(layoutManager);
        adapter = SlimAdapter.create().register(R.layout.item_home_news, new SlimInjector<News>() {
            @Override
            public void onInject(final News data, IViewInjector injector) {
                // Appending "" makes missing values show as the text "null" rather than passing
                // null to the text view.
                injector.text(R.id.tv_views, data.getVolume() + "")//察看数量
                        .text(R.id.tv_title, data.getTitle() + "")//标题
                        .text(R.id.tv_from, data.getAuthor() + "");//作者

                ImageView ivMain = (ImageView) injector.findViewById(R.id.iv_main);//加载图片
                // The image URL is the server resource prefix joined with the article's path.
                Picasso.with(ZhiShiKuSearchListActivity.this)
                        .load(Config.SERVER_RESOURCE + data.getPath())
                        .into(ivMain);
                injector.clicked(R.id.item_news, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(ZhiShiKuSearchListActivity.this, ZhishikuInfoActivity.class);
                        // The whole News object travels in the intent; the detail screen reads it
                        // back with getParcelableExtra under the same "data" key.
                        intent.putExtra("data", data);
                        startActivity(intent);
                    }
                });
            }
        })
                .attachTo(zsklist_rc);
        zsklist_rc.setOnScrollListener(onScrollListener);
    }


    private void initData() {
        final String url = "mobile/article/getArticleBySearch?page=" + page + "&limit=20&name=" + Config.encode(title);
        new MainClient<News>(this).postByAsyn(url, null, new ObjectCallBack<News>() {
            @Override
            public void onSuccess(HttpResult<News> result) {
                // An empty or missing page means the end was passed: loading stops and page is set
                // back so it again names the last page that had data.
                if (result.getList() == null || result.getList().size() <= 0) {
                    Toast.makeText(ZhiShiKuSearchListActivity.this, "没有更多数据啦", Toast.LENGTH_LONG).show();
                    zsklist_rc.setOnScrollListener(null);
                    page--;
                } else {
                    // Later pages are appended to the existing list; the first non-empty reply
                    // becomes the list itself.
                    if (list != null && list.size() > 0) {
                        for (News news : result.getList()) {
                            list.add(news);
                        }
                        adapter.updateData(list);
                    } else {
                        list = result.getList();
                        adapter.updateData(list);
                    }
                    // The test uses the accumulated size, not this page's size. A first page of 12
                    // leaves the list at 12 and stops paging. Pages of 20 and then 5 give 25 and
                    // keep the listener, so the next scroll asks for page 2 and stops through the
                    // empty branch.
                    if (list != null && list.size() < 20) {
                        zsklist_rc.setOnScrollListener(null);
                    } else {
                        zsklist_rc.setOnScrollListener(onScrollListener);
                    }
                }
            }

            @Override
            public void onError(String errorMsg) {
                // Reattached so that reaching the end of the list again sends another request.
                zsklist_rc.setOnScrollListener(onScrollListener);
            }

            @Override
            public void onLoading() {

            }
        });
    }

    /**
     * When scrolling comes to rest at the end of the list, the next page is requested; the listener
     * is detached until that page answers, so no second page starts while one is in flight.
     */
    RecyclerView.OnScrollListener onScrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
            // canScrollVertically(1) is false once the list cannot move any further down, that is,
            // when its last row is fully shown.
            if (newState == RecyclerView.SCROLL_STATE_IDLE && !recyclerView.canScrollVertically(1)) {
                zsklist_rc.setOnScrollListener(null);
                page++;
                initData();
            }
        }
    };

    public void back(View v) {
        finish();
    }
}
