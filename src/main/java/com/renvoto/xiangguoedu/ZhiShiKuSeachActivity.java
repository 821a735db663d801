/*
 * Search screen for the knowledge base: a text box plus two tappable three-column grids of terms,
 * one for the signed-in user's past searches and one for the server's hot searches. Typing a term
 * or tapping any grid entry opens ZhiShiKuSearchListActivity with that term as the "name" extra.
 * Past searches are fetched only when a positive user id is stored. A typed search by such a user
 * is also posted to the server, and the reply replaces the history list. Each grid and its heading
 * are made visible only after a non-empty list arrives for it.
 */
package com.renvoto.xiangguoedu;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;

import com.renvoto.xiangguoedu.baseCommon.BaseActivity;
import com.renvoto.xiangguoedu.model.Hotspot;
import com.renvoto.xiangguoedu.model.UserSearch;
import com.renvoto.xiangguoedu.network.HttpResult;
import com.renvoto.xiangguoedu.network.MainClient;
import com.renvoto.xiangguoedu.network.ObjectCallBack;

import java.util.List;

import net.idik.lib.slimadapter.SlimAdapter;
import net.idik.lib.slimadapter.SlimInjector;
import net.idik.lib.slimadapter.viewinjector.IViewInjector;

public class ZhiShiKuSeachActivity extends BaseActivity {
    /**
     * Replaced wholesale by each history response, both from the initial fetch and from the reply
     * to a saved search.
     */
    private List<UserSearch> jlList;//用户搜索记录
    private List<Hotspot> rmList;//热门搜索

    private EditText sousuo_nr;
    private SlimAdapter jladapter;//用户搜索记录
    private SlimAdapter rmadapter;//热门搜索
    private RecyclerView zjjl;//搜索记录
    private RecyclerView ssrd;//热点搜索

    private long userId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_zhi_shi_ku_seach);
        // The stored user id, with -1 passed as the default; any value of zero or below counts as
        // signed out, which skips both loading and saving history.
        userId = pref.getLong("id", -1);
        initView();
        // Views must be found before initCommon sets layout managers and attaches adapters to
        // them, and the adapters must exist before either request can deliver data to them.
        initCommon();
        if (userId > 0) {
            initUserSearchInfo();
        }
        initRMInfo();
    }

    private void initView() {
        zjjl = (RecyclerView) findViewById(R.id.zjjl);
        ssrd = (RecyclerView) findViewById(R.id.ssrd);
        sousuo_nr = (EditText) findViewById(R.id.sousuo_nr);
    }

    private void initCommon() {
        // Three terms per row; the history and hot grids each get their own manager instance,
        // since a layout manager belongs to a single RecyclerView.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(this, 3);
        zjjl.setLayoutManager(gridLayoutManager);
        // Both adapters bind the same item_search row: the term's name as its text, and a click on
        // it that opens the result list for that exact name.
        jladapter = SlimAdapter.create().register(R.layout.item_search, new SlimInjector<UserSearch>() {
            @Override
            public void onInject(final UserSearch data, IViewInjector injector) {
                injector.text(R.id.body, data.getName())
                        .clicked(R.id.body, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                option(data.getName());
                            }
                        });
            }
        })
                .attachTo(zjjl);
        GridLayoutManager gridLayoutManager1 = new GridLayoutManager(this, 3);
        ssrd.setLayoutManager(gridLayoutManager1);
        rmadapter = SlimAdapter.create().register(R.layout.item_search, new SlimInjector<Hotspot>() {
            @Override
            public void onInject(final Hotspot data, IViewInjector injector) {
                injector.text(R.id.body, data.getName())
                        .clicked(R.id.body, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                option(data.getName());
                            }
                        });
            }
        })
                .attachTo(ssrd);
    }

    //获取用户检索记录
    private void initUserSearchInfo() {
        // The user id goes straight into the query string, so this runs only after onCreate has
        // checked that it is positive.
        final String url = "mobile/search/getUserSearch?userId=" + userId;
        new MainClient<UserSearch>(this).getByAsyn(url, null, new ObjectCallBack<UserSearch>() {
            @Override
            public void onSuccess(HttpResult<UserSearch> result) {
                jlList = result.getList();
                // Heading and grid are only ever shown here and never hidden again, so an empty
                // reply leaves whatever visibility they already had.
                if (jlList != null && jlList.size() > 0) {
                    findViewById(R.id.jj_t).setVisibility(View.VISIBLE);
                    zjjl.setVisibility(View.VISIBLE);
                }
                jladapter.updateData(jlList);
            }

            @Override
            public void onError(String errorMsg) {

            }

            @Override
            public void onLoading() {

            }
        });
    }

    //获取热点搜索
    private void initRMInfo() {
        final String url = "mobile/UserApi/getHotspot";
        new MainClient<Hotspot>(this).getByAsyn(url, null, new ObjectCallBack<Hotspot>() {
            @Override
            public void onSuccess(HttpResult<Hotspot> result) {
                rmList = result.getList();
                if (rmList != null && rmList.size() > 0) {
                    findViewById(R.id.rm_t).setVisibility(View.VISIBLE);
                    ssrd.setVisibility(View.VISIBLE);
                }
                rmadapter.updateData(rmList);
            }

            @Override
            public void onError(String errorMsg) {

            }

            @Override
            public void onLoading() {

            }
        });
    }

    //搜索点击
    public void sousuo(View v) {
        // Appending "" turns the editable text into a String; an empty box returns early, so
        // nothing is saved and no list screen opens.
        String name = sousuo_nr.getText() + "";
        if (name == null || name.length() <= 0)
            return;
        // The save request runs asynchronously and the list screen is started right after it,
        // without waiting; the save reply then refreshes the history grid the same way the initial
        // fetch does.
        if (userId > 0) {//存入用户搜索记录
            final String url = "mobile/search/save";
            final UserSearch userSearch = new UserSearch();
            userSearch.setName(sousuo_nr.getText() + "");
            userSearch.setUid(userId);
            new MainClient<UserSearch>(this).postByAsyn(url, userSearch, new ObjectCallBack<UserSearch>() {
                @Override
                public void onSuccess(HttpResult<UserSearch> result) {
                    jlList = result.getList();
                    if (jlList != null && jlList.size() > 0) {
                        findViewById(R.id.jj_t).setVisibility(View.VISIBLE);
                        zjjl.setVisibility(View.VISIBLE);
                    }
                    jladapter.updateData(jlList);
                }

                @Override
                public void onError(String errorMsg) {

                }

                @Override
                public void onLoading() {

                }
            });
        }
        //跳转列表查询
        Intent intent = new Intent(this, ZhiShiKuSearchListActivity.class);
        intent.putExtra("name", name);
        startActivity(intent);
    }

    /**
     * Used by grid taps; unlike sousuo it never records the term in the user's history.
     */
    private void option(String name) {
        Intent intent = new Intent(this, ZhiShiKuSearchListActivity.class);
        intent.putExtra("name", name);
        startActivity(intent);
    }

    public void back(View v) {
        finish();
    }
}
