/*
 * Shows one video with its name, teacher, description and player, a list of its comments, and a
 * button to follow or unfollow it. onCreate loads the video and its comments asynchronously
 * through MainClient. Each callback writes into views found in initView, so that order must hold.
 * The field type holds the follow state: 1 means followed, 0 means not. The first check and each
 * follow or unfollow reply set it, and the click handler chooses the request from it. Coming back
 * from the comment screen with RESULT_OK reloads the comment list.
 */
package com.renvoto.xiangguoedu;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.OrientationHelper;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.Spanned;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.squareup.picasso.Picasso;
import com.renvoto.xiangguoedu.baseCommon.BaseActivity;
import com.renvoto.xiangguoedu.model.Guanzhu;
import com.renvoto.xiangguoedu.model.Video;
import com.renvoto.xiangguoedu.model.VideoComment;
import com.renvoto.xiangguoedu.network.HttpResult;
import com.renvoto.xiangguoedu.network.MainClient;
import com.renvoto.xiangguoedu.network.ObjectCallBack;
import com.renvoto.xiangguoedu.util.Config;
import com.renvoto.xiangguoedu.view.AlertViewConfig;

import fm.jiecao.jcvideoplayer_lib.JCVideoPlayer;
import fm.jiecao.jcvideoplayer_lib.JCVideoPlayerStandard;

import java.util.List;

import net.idik.lib.slimadapter.SlimAdapter;
import net.idik.lib.slimadapter.SlimInjector;
import net.idik.lib.slimadapter.viewinjector.IViewInjector;

public class VideoDetailActivity extends BaseActivity {
    private RecyclerView spxq_pl_rc;
    private SlimAdapter slimAdapter;
    private List<VideoComment> oclist;
    private LinearLayout _this;
    private JCVideoPlayerStandard v_video;
    private TextView fbpl_btn;
    /**
     * Video id from the launching Intent's "id" extra, 0 when absent. It goes into every request
     * URL.
     */
    private long id;
    private TextView spxq_name,spxq_teacher,spxq_descript,spxq_pls,video_gz;
    private ImageView back;
    private Video data;
    /**
     * Stored user id, -1 when none, read only once in onCreate. The follow button treats any value
     * above 0 as logged in.
     */
    private long isLogin;
    /**
     * 1 after the server reports the video as followed, 0 otherwise. It decides whether a click
     * follows or unfollows.
     */
    private int type=0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_detail);
        id=getIntent().getLongExtra("id",0);
        isLogin = pref.getLong("id", -1);
        // initView must run before initCommon, which wires listeners to those views. The adapter
        // built in initCommon must exist before initPl's reply calls updateData.
        initView();
        initCommon();
        initData();
        initPl();
    }

    private void initView(){
        fbpl_btn=(TextView)findViewById(R.id.fbpl_btn);
        back=(ImageView)findViewById(R.id.back);
        _this=(LinearLayout)findViewById(R.id._this);
        spxq_name=(TextView)findViewById(R.id.spxq_name);
        spxq_teacher=(TextView)findViewById(R.id.spxq_teacher);
        spxq_descript=(TextView)findViewById(R.id.spxq_descript);
        video_gz=(TextView)findViewById(R.id.video_gz);
        spxq_pl_rc=(RecyclerView)findViewById(R.id.spxq_pl_rc);
    }

    private void initCommon(){
        fbpl_btn.setOnClickListener(onClickListener);
        back.setOnClickListener(onClickListener);
        video_gz.setOnClickListener(onClickListener);
        // Follow state is queried only for a signed-in user; otherwise the button keeps its layout
        // default.
        if(App.init().user!=null)
        {
            initIsgz();
        }
        LinearLayoutManager manager=new LinearLayoutManager(this);
        manager.setOrientation(OrientationHelper.VERTICAL);
        spxq_pl_rc.setLayoutManager(manager);
        slimAdapter=SlimAdapter.create().register(R.layout.jg_jzpl, new SlimInjector<VideoComment>() {
            @Override
            public void onInject(VideoComment data, IViewInjector injector) {
                Picasso.with(VideoDetailActivity.this).load(Config.SERVER_RESOURCE+data.getUserPath()).placeholder(R.mipmap.default_tx).into((ImageView)injector.findViewById(R.id.image));
                // Html.fromHtml renders the nickname in blue, followed by the comment text, in a
                // single TextView.
                Spanned name=Html.fromHtml("<font color='#0177FF'>"+data.getNickName()+":"+"</font>"+data.getContent());
                ((TextView)injector.findViewById(R.id.name)).setText(name);
                // Visibility is set in both branches because rows are recycled. Otherwise a row
                // that once showed a reply would keep it for a comment that has none.
                if(data.getHuifu()!=null)
                {
                    Spanned huifu=Html.fromHtml("<font color='#0177FF'>机构回复:</font>"+data.getHuifu().getContent());
                    ((TextView)injector.findViewById(R.id.huifu_name)).setText(huifu);
                    ((RelativeLayout)injector.findViewById(R.id.huifu)).setVisibility(View.VISIBLE);
                }else {
                    ((RelativeLayout)injector.findViewById(R.id.huifu)).setVisibility(View.GONE);
                }
            }
        }).attachTo(spxq_pl_rc);
    }
    @Override
    public void onBackPressed() {
        getSupportActionBar().hide();
        // backPress returns true when the player used the key itself, for example to leave
        // fullscreen. In that case the activity must not close.
        if (JCVideoPlayer.backPress()) {
            getSupportActionBar().hide();
            return;
        }
        super.onBackPressed();
    }
    @Override
    protected void onPause() {
        super.onPause();
        getSupportActionBar().hide();
        // Releases every player so playback stops once this screen leaves the foreground.
        JCVideoPlayer.releaseAllVideos();
    }

    View.OnClickListener onClickListener=new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch(view.getId()) {
                case R.id.fbpl_btn:
                    // There are two login checks: commenting needs App's current user with an id
                    // above 0, while following uses isLogin from preferences.
                    if(App.init().getCurrentUser()!=null&&App.init().getCurrentUser().getId()>0) {
                        Intent fbpl_intent = new Intent(VideoDetailActivity.this, PinglunActivity.class);
                        fbpl_intent.putExtra("type", 3);
                        fbpl_intent.putExtra("videoId", id);
                        // Code 101 returns to onActivityResult, which reloads the comments.
                        startActivityForResult(fbpl_intent, 101);
                    }else {
                        AlertViewConfig.init(VideoDetailActivity.this, VideoDetailActivity.this._this, VideoDetailActivity.this).alertWindow();
                    }
                    break;
                case R.id.back:
                    finish();
                    break;
                case R.id.video_gz:
                    if(isLogin>0) {
                        if(type==1)
                        {
                            initQxGz();
                        }else {
                            initGz();
                        }
                    }else {
                        AlertViewConfig.init(VideoDetailActivity.this, VideoDetailActivity.this._this, VideoDetailActivity.this).alertWindow();
                    }
                    break;
            }
        }
    };

    private void initData()
    {
        String url="mobile/video/getVideoById?videoId="+id;
        MainClient<Video>mainClient= new MainClient<Video>(this);
        mainClient.getByAsyn(url, null, new ObjectCallBack<Video>() {
            @Override
            public void onLoading() {
            }

            @Override
            public void onSuccess(HttpResult<Video> httpResult) {
                if(httpResult.getStatus()!=200)
                {
                    Toast.makeText(VideoDetailActivity.this,httpResult.getMsg(),Toast.LENGTH_SHORT).show();
                    return;
                }
                // Only status 200 fills the views. Other statuses show the server message, and
                // onError leaves the fields empty.
                data=httpResult.getData();
                spxq_name.setText(data.getName());
                spxq_teacher.setText("讲师："+data.getTeacherName());
                spxq_descript.setText(data.getDescript());
                // The player is looked up only here, so v_video stays null until the video data
                // arrives.
                v_video=(JCVideoPlayerStandard)findViewById(R.id.v_video);
                v_video.setUp(Config.SERVER_RESOURCE+data.getVideoPath(),JCVideoPlayer.SCREEN_LAYOUT_NORMAL,"");
            }

            @Override
            public void onError(String err) {
            }
        });
    }
    private void initPl()
    {
        // Asks for at most 20 comments. A reload replaces the whole list rather than appending to
        // it.
        String url="mobile/UserApi/getVideocm?limit="+20+"&videoId="+id;
        MainClient<VideoComment> mainClient=new MainClient<VideoComment>(VideoDetailActivity.this);
        mainClient.getByAsyn(url, null, new ObjectCallBack<VideoComment>() {
            @Override
            public void onLoading() {
            }

            @Override
            public void onSuccess(HttpResult<VideoComment> httpResult) {
                // Status is not checked here; the returned list is shown as it is.
                oclist=httpResult.getList();
                slimAdapter.updateData(oclist);
            }

            @Override
            public void onError(String err) {
            }
        });
    }

    private void initIsgz()
    {
        // type=2 is the same value sent when following and unfollowing.
        String url="mobile/UserApi/getFollwGz?type=2&userId="+App.init().user.getId()+"&otherid="+id;
        MainClient<Guanzhu> mainClient=new MainClient<Guanzhu>(this);
        mainClient.getByAsyn(url, null, new ObjectCallBack<Guanzhu>() {
            @Override
            public void onLoading() {

            }

            @Override
            public void onSuccess(HttpResult<Guanzhu> httpResult) {
                List<Guanzhu> list=httpResult.getList();
                // Any non-empty result counts as followed. An empty one leaves type at 0 and the
                // default button look.
                if(list.size()>0)
                {
                    type=1;
                    video_gz.setText("已关注");
                    video_gz.setTextColor(getResources().getColor(R.color.orgn_top));
                    video_gz.setBackgroundResource(R.drawable.bg_yuanjiao_lanbian);
                }
            }

            @Override
            public void onError(String err) {

            }
        });
    }

    private void initGz()
    {
        // Disabled while the request runs so repeated taps cannot send duplicate follows. Each
        // reply and error path enables it again.
        video_gz.setClickable(false);
        Guanzhu guanzhu=new Guanzhu();
        guanzhu.setOtherid(id);
        guanzhu.setType(2);
        guanzhu.setUserid(App.init().user.getId());
        MainClient<Guanzhu> mainClient=new MainClient<Guanzhu>(this);
        mainClient.postByAsyn("mobile/UserApi/saveUserfollow", guanzhu, new ObjectCallBack<Guanzhu>() {
            @Override
            public void onLoading() {

            }

            @Override
            public void onSuccess(HttpResult<Guanzhu> httpResult) {
                if(httpResult.getStatus()==200)
                {
                    type=1;
                    video_gz.setText("已关注");
                    video_gz.setTextColor(getResources().getColor(R.color.orgn_top));
                    video_gz.setBackgroundResource(R.drawable.bg_yuanjiao_lanbian);
                    video_gz.setClickable(true);
                }else {
                    video_gz.setClickable(true);
                    Toast.makeText(VideoDetailActivity.this,httpResult.getMsg(),Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onError(String err) {
                video_gz.setClickable(true);
            }
        });
    }

    private void initQxGz()
    {
        video_gz.setClickable(false);
        // Unfollow is a GET with query parameters, unlike follow, which posts a Guanzhu body.
        String url="/mobile/UserApi/delFowoherid?type=2&userId="+App.init().user.getId()+"&otherid="+id;
        MainClient<Guanzhu> mainClient=new MainClient<Guanzhu>(this);
        mainClient.getByAsyn(url, null, new ObjectCallBack<Guanzhu>() {
            @Override
            public void onLoading() {

            }

            @Override
            public void onSuccess(HttpResult<Guanzhu> httpResult) {
                if(httpResult.getStatus()==200)
                {
                    // Back to the unfollowed look with type 0, so the next click follows again.
                    type=0;
                    video_gz.setText("+ 关注");
                    video_gz.setTextColor(getResources().getColor(R.color.text_orange));
                    video_gz.setBackgroundResource(R.drawable.bg_yuanjiao_huangbian);
                    video_gz.setClickable(true);
                }else {
                    video_gz.setClickable(true);
                    Toast.makeText(VideoDetailActivity.this,httpResult.getMsg(),Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onError(String err) {
                video_gz.setClickable(true);
                Toast.makeText(VideoDetailActivity.this,"网络错误",Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful return from the comment screen reloads the list.
        if(requestCode==101&&resultCode==RESULT_OK)
        {
            initPl();
        }
    }
}
