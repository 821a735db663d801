/*
 * Shows the logged-in user's followed organizations and followed videos as two tabs on one screen.
 * onCreate builds the views and both SlimAdapters, then loads the organization tab. Tapping
 * follow_organ or follow_video reruns initOrganInfo or initVideoInfo. Each of these swaps the tab
 * indicators and lists, passes null to the other tab's adapter, and requests its own list from the
 * same endpoint with type 1 or 2. One shared click listener serves the tabs and the rows. Each
 * row's tag carries its bound model, so a tap opens the matching detail screen by id.
 */
package com.renvoto.xiangguoedu;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.RequiresApi;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.squareup.picasso.Picasso;
import com.renvoto.xiangguoedu.baseCommon.BaseActivity;
import com.renvoto.xiangguoedu.model.Organization;
import com.renvoto.xiangguoedu.model.Video;
import com.renvoto.xiangguoedu.network.HttpResult;
import com.renvoto.xiangguoedu.network.MainClient;
import com.renvoto.xiangguoedu.network.ObjectCallBack;
import com.renvoto.xiangguoedu.util.Config;

import java.util.ArrayList;
import java.util.List;

import net.idik.lib.slimadapter.SlimAdapter;
import net.idik.lib.slimadapter.SlimInjector;
import net.idik.lib.slimadapter.viewinjector.IViewInjector;

public class FollowActivity extends BaseActivity {
    private RelativeLayout follow_organ;
    private RelativeLayout follow_video;
    private RecyclerView follow_organrc;
    private RecyclerView follow_videorc;
    private View follow_v1;
    private View follow_v2;

    private SlimAdapter adapter;
    private SlimAdapter vadapter;
    private int type = 1;
    private List<Organization> organizationList;
    private List<Video> list;
    private int videoLoads = 0;//加载关注视频的次数，只用最后一次的结果

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_follow);

        // Order matters: initCommon attaches listeners and adapters to the views found by
        // initView, and initOrganInfo uses vadapter, which initCommon creates.
        initView();
        initCommon();

        initOrganInfo();
    }

    private void initView() {
        follow_organ = (RelativeLayout) findViewById(R.id.follow_organ);
        follow_video = (RelativeLayout) findViewById(R.id.follow_video);
        follow_organrc = (RecyclerView) findViewById(R.id.follow_organrc);
        follow_videorc = (RecyclerView) findViewById(R.id.follow_videorc);
        follow_v1 = findViewById(R.id.follow_v1);
        follow_v2 = findViewById(R.id.follow_v2);

    }

    private void initCommon() {
        follow_organ.setOnClickListener(onClickListener);
        follow_video.setOnClickListener(onClickListener);
        // Organizations show one per row, and videos show in a two-column grid.
        follow_organrc.setLayoutManager(new LinearLayoutManager(this));
        follow_videorc.setLayoutManager(new GridLayoutManager(this, 2));

        organizationList = new ArrayList<>();

        // Binds each Organization to a zjy_item row: its texts, VIP badge, star image, star text
        // and cover image.
        adapter = SlimAdapter.create().register(R.layout.zjy_item, new SlimInjector<Organization>() {
            @Override
            @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR1)
            public void onInject(Organization organization, IViewInjector iViewInjector) {
                iViewInjector.text(R.id.zjy_item_title, organization.getName())
                        .text(R.id.zjy_item_content, organization.getContent())
                        .text(R.id.zjy_item_dizhi, organization.getAddress())
                        .text(R.id.zjy_item_lll, organization.getVolume());

                // The tag must be set along with the click listener, because the shared
                // onClickListener reads the Organization back from view.getTag().
                iViewInjector.tag(R.id.rv_jgitem,organization);
                iViewInjector.clicked(R.id.rv_jgitem,onClickListener);

                TextView textView = (TextView) iViewInjector.findViewById(R.id.zjy_item_xxs);
                ImageView imageView = (ImageView) iViewInjector.findViewById(R.id.zjy_item_xx);
                ImageView zjy_vip = (ImageView) iViewInjector.findViewById(R.id.zjy_vip);
                // Rows are recycled, so the badge is hidden or shown again on every bind.
                if (organization.getIsVip() == 0){
                    zjy_vip.setVisibility(View.GONE);
                }else {
                    zjy_vip.setVisibility(View.VISIBLE);
                }
                // Setting the empty-star image first means a star value outside 0 to 5, such as -1
                // or 6, matches no branch below and still shows star001 instead of a recycled
                // row's image.
                imageView.setBackground(getResources().getDrawable(R.mipmap.star001));
                // A null, empty or literal "null" star counts as 0. Any other text that is not a
                // number makes parseDouble throw NumberFormatException.
                Double star;
                if (organization.getStar() == null || organization.getStar().equals("") || organization.getStar().equals("null")){
                    star = Double.parseDouble("0");
                }else {
                    star = Double.parseDouble(organization.getStar());
                }
                // Whole values 0 to 5 map to the odd-numbered images star001 to star011. A value
                // strictly between two whole numbers maps to the even-numbered image between them.
                // For example, 2.5 gives star006, 3 gives star007 and 4.2 gives star010.
                if (star == 0){
                    imageView.setBackground(getResources().getDrawable(R.mipmap.star001));
                }else if (star>0&&star<1){
                    imageView.setBackground(getResources().getDrawable(R.mipmap.star002));
                }else if (star == 1){
                    imageView.setBackground(getResources().getDrawable(R.mipmap.star003));
                }else if (star > 1&&star<2){
                    imageView.setBackground(getResources().getDrawable(R.mipmap.star004));
                }else if (star == 2){
                    imageView.setBackground(getResources().getDrawable(R.mipmap.star005));
                }else if (star > 2&&star<3){
                    imageView.setBackground(getResources().getDrawable(R.mipmap.star006));
                }else if (star == 3){
                    imageView.setBackground(getResources().getDrawable(R.mipmap.star007));
                }else if (star > 3&&star<4){
                    imageView.setBackground(getResources().getDrawable(R.mipmap.star008));
                }else if (star == 4){
                    imageView.setBackground(getResources().getDrawable(R.mipmap.star009));
                }else if (star > 4&&star<5){
                    imageView.setBackground(getResources().getDrawable(R.mipmap.star010));
                }else if (star == 5){
                    imageView.setBackground(getResources().getDrawable(R.mipmap.star011));
                }
                textView.setText(organization.getStar());

                // The image URL is Config.SERVER_RESOURCE followed directly by the organization's
                // path.
                Picasso.with(FollowActivity.this).load(Config.SERVER_RESOURCE + organization.getPath()).into((ImageView) iViewInjector.findViewById(R.id.zjy_item_image));
            }
        }).attachTo(follow_organrc);

        vadapter = SlimAdapter.create().register(R.layout.video_item, new SlimInjector<Video>() {
            @Override
            @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR1)
            public void onInject(Video video, IViewInjector iViewInjector) {
                // A non-null stime must be at least 16 characters long (characters 5 to 15 are
                // kept), and a non-null etime must also be at least 16 characters long (characters
                // 11 to 15 are kept). Shorter strings throw StringIndexOutOfBoundsException. A
                // null value gives an empty part, so both null gives "时间：-".
                String stime = video.getStime();
                String etime = video.getEtime();
                String stime1 ="";
                String etime2 ="";
                if (stime != null) {
                    stime1 = stime.substring(5, 16);
                }
                if (etime != null){
                    etime2 = etime.substring(11, 16);
                }
                iViewInjector.text(R.id.item_title, video.getName())
                        .text(R.id.item_teacher, "讲师：" + video.getTeacherName())
                        .text(R.id.item_time, "时间：" + stime1 + "-" + etime2);
                // Type 0 gets the "观看" label on an orange button and a cleared jg_zzzb. Otherwise,
                // a telecastType other than 1 gets the reservation texts and blue button. A
                // non-zero type with telecastType 1 sets neither, so those views keep whatever the
                // recycled row had.
                if (video.getType() == 0) {
                    iViewInjector.text(R.id.jg_zzzb, "")
                            .text(R.id.jg_gk, "观看")
                            .background(R.id.jg_gk, R.drawable.button_style_orange)
                            .background(R.id.jg_zzzb, null);
                }else if (video.getTelecastType() != 1){
                    iViewInjector.text(R.id.jg_zzzb, "预约直播")
                            .text(R.id.jg_gk,"预约")
                            .background(R.id.jg_zzzb, R.mipmap.yy);
                    Button button = (Button) iViewInjector.findViewById(R.id.jg_gk);
                    button.setBackgroundResource(R.drawable.button_style_blue);
                }
                // jg_gk is hidden on every bind, whichever branch ran above.
                iViewInjector.visibility(R.id.jg_gk, View.GONE);

                Picasso.with(FollowActivity.this).load(Config.SERVER_RESOURCE + video.getPath()).into((ImageView) iViewInjector.findViewById(R.id.item_image));

                // As with organization rows, the tag carries the Video so the shared listener can
                // read its id.
                iViewInjector.tag(R.id.video_btn,video);
                iViewInjector.clicked(R.id.video_btn,onClickListener);
            }
        }).attachTo(follow_videorc);
    }

    private void initOrganInfo() {
        // The organization list is nulled, and that null is handed to vadapter, the video tab's
        // adapter, before this tab's request is sent. follow_v1 and follow_v2 mark the active tab.
        organizationList = null;
        vadapter.updateData(organizationList);
        follow_v1.setVisibility(View.VISIBLE);
        follow_v2.setVisibility(View.GONE);
        follow_organrc.setVisibility(View.VISIBLE);
        follow_videorc.setVisibility(View.GONE);
        // Type 1 asks the endpoint for followed organizations; initVideoInfo uses type 2 on the
        // same URL for followed videos.
        int id = 1;
        // Requires a logged-in user: getCurrentUser() is dereferenced directly.
        String url = "/mobile/UserApi/getUserFowoherid?type="+id+"&userId="+ App.init().getCurrentUser().getId();
        new MainClient<Organization>(this)
                .getByAsyn(url, null, new ObjectCallBack<Organization>() {

                    @Override
                    public void onLoading() {
                    }
                    @Override
                    public void onSuccess(HttpResult<Organization> result) {
                        // Only a non-null empty list shows the "nothing followed" toast and stops
                        // here. A null list falls through and is handed to the adapter as it is.
                        if (result.getList() != null && result.getList().size() <= 0) {
                            showToast("还没有关注哦");
                            return;
                        }
                        organizationList = result.getList();
                        adapter.updateData(organizationList);
                    }
                    @Override
                    public void onError(String msg) {
                    }
                });
    }

    private void initVideoInfo() {
        list = null;
        adapter.updateData(list);
        follow_v1.setVisibility(View.GONE);
        follow_v2.setVisibility(View.VISIBLE);
        follow_organrc.setVisibility(View.GONE);
        follow_videorc.setVisibility(View.VISIBLE);
        int id = 2;
        String url = "/mobile/UserApi/getUserFowoherid?type="+id+"&userId="+ App.init().getCurrentUser().getId();
        // Each tap increments videoLoads, and this request keeps its own number in sent. For
        // example, if tap 1 is still pending when tap 2 is sent, videoLoads becomes 2. Reply 1
        // then finds 1 != 2 and is dropped, even if it arrives last.
        final int sent = ++videoLoads;
        new MainClient<Video>(this)
                .getByAsyn(url, null, new ObjectCallBack<Video>() {
                    @Override
                    public void onLoading() {
                    }
                    @Override
                    public void onSuccess(HttpResult<Video> result) {
                        // Only the reply to the latest tap on the video tab is shown.
                        if (sent != videoLoads) return;
                        // Same empty-list rule as the organization tab: a non-null empty list
                        // gives a long toast and leaves the grid as initVideoInfo left it.
                        if (result.getList() != null && result.getList().size() <= 0) {
                            Toast.makeText(FollowActivity.this, "还没有关注哦", Toast.LENGTH_LONG).show();
                            return;
                        }
                        // Appends when a list is already loaded. The list is reset for every
                        // request and earlier replies are dropped above, so the reply replaces it.
                        if (list != null && list.size() > 0) {
                            for (Video video : result.getList()) {
                                list.add(video);
                            }
                            vadapter.updateData(list);
                        }else {
                            list = result.getList();
                            vadapter.updateData(list);
                        }
                    }
                    @Override
                    public void onError(String msg) {
                    }
                });
    }
    /**
     * Dispatches on view id: the two row kinds open detail screens by the tagged model's id, and
     * the two tabs reload their list from the server on every tap.
     */
    View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.rv_jgitem:
                    // The tag set in onInject holds the Organization whose id is passed on as the
                    // "id" extra.
                    Organization organization = (Organization) view.getTag();
                    Intent intent = new Intent(FollowActivity.this,JigouDetailActivity.class);
                    intent.putExtra("id",organization.getId());
                    startActivity(intent);
                    break;
                case R.id.video_btn:
                    Video video = (Video) view.getTag();
                    Intent intent1 = new Intent(FollowActivity.this,VideoDetailActivity.class);
                    intent1.putExtra("id",video.getId());
                    startActivity(intent1);
                    break;
                case R.id.follow_organ:
                    initOrganInfo();
                    break;
                case R.id.follow_video:
                    initVideoInfo();
                    break;

            }
        }
    };
    /**
     * 返回
     */
    public void back(View view) {
        finish();
    }
}
