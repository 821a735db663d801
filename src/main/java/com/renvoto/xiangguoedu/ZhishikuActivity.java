/*
 * Two-pane browser of knowledge-base categories: a vertical list of top-level categories on the
 * left and a two-column grid of the chosen category's sub-categories on the right. The same
 * endpoint serves both panes, with pId 0 for the top level and a category id for that category's
 * children. On start the top level loads, its first entry is marked selected and its children are
 * fetched. Tapping a left entry moves the selection and refetches the grid, and tapping a grid
 * entry opens ZhishikuListActivity. pId links the two panes, and the selection mark is stored on
 * the category objects themselves.
 */
package com.renvoto.xiangguoedu;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.renvoto.xiangguoedu.baseCommon.BaseActivity;
import com.renvoto.xiangguoedu.model.Knowledgecategory;
import com.renvoto.xiangguoedu.network.HttpResult;
import com.renvoto.xiangguoedu.network.MainClient;
import com.renvoto.xiangguoedu.network.ObjectCallBack;

import java.util.List;

import net.idik.lib.slimadapter.SlimAdapter;
import net.idik.lib.slimadapter.SlimInjector;
import net.idik.lib.slimadapter.viewinjector.IViewInjector;

/**
 * 知识库
 */
public class ZhishikuActivity extends BaseActivity {
    private ImageView back;
    private ImageView zsk_ss;
    private RecyclerView zsk_left;
    private RecyclerView zsk_right;
    private SlimAdapter slimAdapter;
    private SlimAdapter slimAdapter1;
    /**
     * Right-pane data, replaced by each child response that is accepted.
     */
    private List<Knowledgecategory> list;
    /**
     * Top-level categories; it stays null until the first response, and left rows to tap exist
     * only once it has been filled.
     */
    private List<Knowledgecategory> listleft;
    /**
     * 0 means no category has been chosen yet, and it is also the top-level parent id used in
     * requests.
     */
    private long pId = 0;//父id

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_zhishiku);
        initView();//组件
        initCommon();//公共
        // The left list is loaded first. Its callback picks the first category and loads its
        // children.
        initValueleft();//左边数据初始化
    }

    private void initView() {
        back = (ImageView) findViewById(R.id.back);
        zsk_ss = (ImageView) findViewById(R.id.zsk_ss);
        zsk_left = (RecyclerView) findViewById(R.id.zsk_left);
        zsk_right = (RecyclerView) findViewById(R.id.zsk_right);
        LinearLayoutManager layoutManageri = new LinearLayoutManager(this);
        layoutManageri.setOrientation(LinearLayoutManager.VERTICAL);
        zsk_left.setLayoutManager(layoutManageri);
        GridLayoutManager gridLayoutManager = new GridLayoutManager(this, 2);
        // Two cells per row in the sub-category grid.
        gridLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        zsk_right.setLayoutManager(gridLayoutManager);
    }

    private void initCommon() {
        back.setOnClickListener(onClick);
        slimAdapter = SlimAdapter.create().register(R.layout.zsk_left, new SlimInjector<Knowledgecategory>() {
            @Override
            public void onInject(Knowledgecategory knowledgecategory, IViewInjector iViewInjector) {
                View left = iViewInjector.findViewById(R.id.left);
                TextView name = (TextView) iViewInjector.findViewById(R.id.name);
                name.setText(knowledgecategory.getName());
                // The tag carries the bound category to the shared click listener, which receives
                // only the view.
                name.setTag(knowledgecategory);
                // The isselect flag, set by initValueleft and initLeftView, picks the look: orange
                // text on white with the side marker when selected, otherwise black text on grey
                // without it.
                if(knowledgecategory.isIsselect()){
                    name.setTextColor(getResources().getColor(R.color.text_orange));
                    name.setBackgroundColor(getResources().getColor(android.R.color.white));
                    left.setVisibility(View.VISIBLE);
                }else {
                    name.setTextColor(getResources().getColor(android.R.color.black));
                    name.setBackgroundColor(getResources().getColor(R.color.text_hui));
                    left.setVisibility(View.GONE);
                }
                // Uses the activity-wide listener, which dispatches on view id to the category
                // switch.
                iViewInjector.clicked(R.id.name, onClick);
            }
        }).attachTo(zsk_left);
        slimAdapter1 = SlimAdapter.create().register(R.layout.zsk_right, new SlimInjector<Knowledgecategory>() {
            @Override
            public void onInject(final Knowledgecategory data, IViewInjector iViewInjector) {
                iViewInjector.text(R.id.name, data.getName());
                iViewInjector.clicked(R.id.zsk_yj, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        long id = data.getId();
                        Intent intent = new Intent(ZhishikuActivity.this, ZhishikuListActivity.class);
                        // The id goes as a long extra, and the name goes along as the list
                        // screen's title.
                        intent.putExtra("id", id);
                        intent.putExtra("title",data.getName());
                        startActivity(intent);
                    }
                });
            }
        }).attachTo(zsk_right);
    }

    private void initValue() {
        final String url = "mobile/article/getKnowledgecategory?pId=" + pId;
        // The pId this request was made for. A reply that arrives after another tap has changed
        // pId is dropped: tap A and then B quickly, and A's late reply sees asked as A but pId as
        // B, so the grid keeps B's children.
        final long asked = pId;
        new MainClient<Knowledgecategory>(this).getByAsyn(url, null, new ObjectCallBack<Knowledgecategory>() {
            @Override
            public void onSuccess(HttpResult<Knowledgecategory> result) {
                if (asked != pId) return;
                list = result.getList();
                slimAdapter1.updateData(list);
            }

            @Override
            public void onError(String errorMsg) {

            }

            @Override
            public void onLoading() {

            }
        });
    }

    //左面数据初始化
    private void initValueleft() {
        final String url = "mobile/article/getKnowledgecategory?pId=" + 0;
        new MainClient<Knowledgecategory>(this).getByAsyn(url, null, new ObjectCallBack<Knowledgecategory>() {
            @Override
            public void onSuccess(HttpResult<Knowledgecategory> result) {
                listleft = result.getList();
                // Sets the first selection only while none has been made; pId is assigned before
                // initValue so that the child request uses the first category's id.
                if (pId == 0) {
                    if (listleft != null) {//判断初始化
                        // Each entry gets its flag set explicitly, the first true and the rest
                        // false; an empty list sets nothing and loads no children.
                        for (int i = 0; i < listleft.size(); i++) {
                            Knowledgecategory knowledgecategory = listleft.get(i);
                            if (i == 0) {
                                pId = knowledgecategory.getId();//获取父ID
                                initValue();//初始化元素
                                knowledgecategory.setIsselect(true);
                            } else {
                                knowledgecategory.setIsselect(false);
                            }
                        }
                    }
                    slimAdapter.updateData(listleft);
                }
            }

            @Override
            public void onError(String errorMsg) {

            }

            @Override
            public void onLoading() {

            }
        });
    }


    View.OnClickListener onClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int id = v.getId();
            switch (id) {
                case R.id.back://退出
                    finish();
                    break;
                case R.id.name://点击切换
                    Knowledgecategory knowledgecategory = (Knowledgecategory) v.getTag();
                    initLeftView(knowledgecategory);
                    // The selection is redrawn first, and pId changes before the fetch so that
                    // both the URL and the stale-reply check in initValue use the new id.
                    pId = knowledgecategory.getId();
                    initValue();//初始化元素
                    break;
            }

        }
    };

    //左边点击切换
    private void initLeftView(Knowledgecategory knowledgecategory) {
        for (int i = 0; i < listleft.size(); i++) {
            Knowledgecategory knowledgecategory1 = listleft.get(i);
            // Matched by id, so exactly the rows that share the tapped id end up selected and all
            // others are cleared.
            if (knowledgecategory1.getId() == knowledgecategory.getId()) {
                knowledgecategory1.setIsselect(true);
            } else {
                knowledgecategory1.setIsselect(false);
            }
            listleft.set(i, knowledgecategory1);
        }
        slimAdapter.updateData(listleft);
    }

    public void sousuo(View view) {
        // Opens the search screen without passing any state.
        startActivity(new Intent(this,ZhiShiKuSeachActivity.class));
    }
}
