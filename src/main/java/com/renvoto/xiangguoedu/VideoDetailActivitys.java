/*
 * Shows a video's name, teacher and time range, and sets up the player with the video's path
 * appended to Config.SERVER_RESOURCE. Back goes to the player first, and pausing the screen
 * releases all videos.
 */
package com.renvoto.xiangguoedu;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.renvoto.xiangguoedu.baseCommon.BaseActivity;
import com.renvoto.xiangguoedu.model.Video;
import com.renvoto.xiangguoedu.util.Config;

import fm.jiecao.jcvideoplayer_lib.JCVideoPlayer;
import fm.jiecao.jcvideoplayer_lib.JCVideoPlayerStandard;

/**
 * Live video screen: plays the Video passed under "video" by the video list.
 */
public class VideoDetailActivitys extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_detail_s);
        Video video = getIntent().getParcelableExtra("video");
        ((TextView) findViewById(R.id.spxq_name)).setText(video.getName());
        ((TextView) findViewById(R.id.spxq_teacher)).setText("讲师：" + video.getTeacherName());
        ((TextView) findViewById(R.id.spxq_time)).setText(video.getStime() + " - " + video.getEtime());
        JCVideoPlayerStandard player = (JCVideoPlayerStandard) findViewById(R.id.v_video);
        // The stream URL is the resource base plus the video's relative path; the video name
        // becomes the player title.
        player.setUp(Config.SERVER_RESOURCE + video.getVideoPath(), JCVideoPlayer.SCREEN_LAYOUT_NORMAL, video.getName());
    }

    @Override
    public void onBackPressed() {
        // When the player handles the back press itself, the activity stays open; otherwise the
        // normal back behaviour closes it.
        if (JCVideoPlayer.backPress()) {
            return;
        }
        super.onBackPressed();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Releasing in onPause stops playback whenever the screen leaves the foreground, not only
        // when it closes.
        JCVideoPlayer.releaseAllVideos();
    }

    public void back(View view) {
        finish();
    }
}
