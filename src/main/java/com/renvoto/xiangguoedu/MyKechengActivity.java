/*
 * Lists the signed-in user's courses from one request (page 1, up to 20 entries) and routes taps
 * to a course review, an organization review or the course detail screen. onCreate sets up a
 * vertical RecyclerView, then attaches a SlimAdapter, then starts the request. The request's
 * success callback hands the list to that adapter. Each row stores its Course as the tag of its
 * clickable views so the click handlers can read it back.
 */
package com.renvoto.xiangguoedu;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;
import com.renvoto.xiangguoedu.baseCommon.BaseActivity;
import com.renvoto.xiangguoedu.model.Course;
import com.renvoto.xiangguoedu.network.HttpResult;
import com.renvoto.xiangguoedu.network.MainClient;
import com.renvoto.xiangguoedu.network.ObjectCallBack;
import com.renvoto.xiangguoedu.util.Config;

import java.util.List;

import net.idik.lib.slimadapter.SlimAdapter;
import net.idik.lib.slimadapter.SlimInjector;
import net.idik.lib.slimadapter.viewinjector.IViewInjector;

public class MyKechengActivity extends BaseActivity {
    private ImageView back;
    private RecyclerView my_kecheng;
    private SlimAdapter slimAdapter;
    private ImageView orgn_touxiang;
    private List<Course> list;
    private long id;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_kecheng);
        // Order matters. The adapter attaches to the RecyclerView configured in initView, and
        // initValue's callback updates that adapter, so it must exist before the request starts.
        initView();
        initCommon();
        initValue();
    }

    private void initView() {
        back = (ImageView) findViewById(R.id.back);
        my_kecheng = (RecyclerView) findViewById(R.id.my_kecheng);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        my_kecheng.setLayoutManager(layoutManager);
    }

    private void initCommon() {
        back.setOnClickListener(onClick);
        slimAdapter = SlimAdapter.create().register(R.layout.my_kecheng_rcitem, new SlimInjector<Course>() {
            @Override
            public void onInject(Course data, IViewInjector injector) {
                // Shows only the first ten characters of each time string in the row. A null or
                // shorter string throws here and breaks the binding.
                String stime = data.getStime();
                String etime = data.getEtime();
                String startDate = stime.substring(0, 10);
                String endDate = etime.substring(0, 10);
                Picasso.with(MyKechengActivity.this).load(Config.SERVER_RESOURCE + data.getPath()).into((ImageView) injector.findViewById(R.id.tupian));
                injector.text(R.id.titles, data.getName()).
                        text(R.id.contents, data.getDescript())
                        .text(R.id.age, "适合" + data.getStartage() + "-" + data.getEndage() + "岁")
                        .text(R.id.time, startDate + "-" + endDate)
                        .tag(R.id.kcpl, data)
                        .clicked(R.id.kcpl, new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                Course course = (Course) view.getTag();
                                Intent intent = new Intent(MyKechengActivity.this, PinglunActivity.class);
                                intent.putExtra("type",1);
                                intent.putExtra("courseId", course.getId());
                                startActivity(intent);
                            }
                        });
                injector.tag(R.id.jgpl, data).clicked(R.id.jgpl, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Course course = (Course) view.getTag();
                        Intent intent = new Intent(MyKechengActivity.this, PinglunActivity.class);
                        intent.putExtra("type",2);
                        intent.putExtra("organizationId", course.getOrganId());
                        startActivity(intent);
                    }
                });
                // The row's root view shares the activity's onClick listener, which switches on
                // the view id and reads the Course from this tag.
                injector.tag(R.id.rv_keitem,data);
                injector.clicked(R.id.rv_keitem, onClick);
            }
        }).attachTo(my_kecheng);
    }

    private void initValue() {
        // Needs a current user, and fetches a fixed first page of at most 20 courses; nothing here
        // loads further pages.
        String url = "mobile/me/getUserCouse?page=1&limit=20&userId=" + App.init().getCurrentUser().getId();
        new MainClient<Course>(this).getByAsyn(url, null, new ObjectCallBack<Course>() {
            @Override
            public void onSuccess(HttpResult<Course> result) {
                // The list replaces the adapter's data whatever the response status; on error the
                // adapter keeps whatever it showed before.
                list = result.getList();
                slimAdapter.updateData(list);
            }

            @Override
            public void onError(String errorMsg) {

            }

            @Override
            public void onLoading() {

            }
        });
    }

    /**
     * One listener serves both the back button and every row, telling them apart by view id.
     */
    View.OnClickListener onClick = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.back:
                    finish();
                    break;
                case R.id.rv_keitem:
                    // The tag set in onInject carries the row's Course, so the detail screen
                    // receives the id of the row that was tapped.
                    Course course=(Course) view.getTag();
                    Intent intent = new Intent(MyKechengActivity.this, KechengDetailActivity.class);
                    intent.putExtra("id",course.getId());
                    startActivity(intent);
                    break;
            }
        }
    };
}
