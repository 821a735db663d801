/*
 * Lets the user rate and write a comment for a course, an organization or a video, chosen by the
 * "type" extra of 1, 2 or 3. The intent also supplies course, organization and video ids, and the
 * save button copies these into a CthfModel together with the text and star rating, then posts it
 * to the endpoint for that type. A 200 reply shows a toast, sets RESULT_OK and closes the screen;
 * any other status shows the server's message and keeps the form open.
 */
package com.renvoto.xiangguoedu;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.renvoto.xiangguoedu.baseCommon.BaseActivity;
import com.renvoto.xiangguoedu.model.Course;
import com.renvoto.xiangguoedu.model.CthfModel;
import com.renvoto.xiangguoedu.network.HttpResult;
import com.renvoto.xiangguoedu.network.MainClient;
import com.renvoto.xiangguoedu.network.ObjectCallBack;

public class PinglunActivity extends BaseActivity {
    private TextView fen, save, pinglun_id;
    private EditText pl_content;
    /**
     * Stays 0 until the rating bar changes, so saving without touching the bar sends a star of
     * "0.0".
     */
    private float starNum;
    private RatingBar ratingBar;
    /**
     * Type 0, the default when the extra is absent, matches no branch: the title keeps its layout
     * text and save sends nothing.
     */
    private int type = 0;
    /**
     * Any id extra missing from the intent defaults to 0.
     */
    private long courseId = 0, videoId = 0, organizationId = 0;
    private ImageView back;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pinglun);
        Intent intent = getIntent();
        type = intent.getIntExtra("type", 0);
        courseId = intent.getLongExtra("courseId", 0);
        organizationId = intent.getLongExtra("organizationId", 0);
        videoId = intent.getLongExtra("videoId", 0);
        initView();
        initCommon();
    }

    private void initView() {
        fen = (TextView) findViewById(R.id.fen);
        pinglun_id = (TextView) findViewById(R.id.pinglun_id);
        pl_content = (EditText) findViewById(R.id.pl_content);
        ratingBar = (RatingBar) findViewById(R.id.ratingBar);
        back = (ImageView) findViewById(R.id.back);
        save = (TextView) findViewById(R.id.save);
    }

    private void initCommon() {
        if(type==1){
            pinglun_id.setText("发表课程评论");
        }else if(type==2){
            pinglun_id.setText("发表机构评论");
        }else if(type==3){
            pinglun_id.setText("发表视频评论");
        }
        back.setOnClickListener(onClick);
        save.setOnClickListener(onClick);
        ratingBar.setOnRatingBarChangeListener(listener);
    }

    RatingBar.OnRatingBarChangeListener listener = new RatingBar.OnRatingBarChangeListener() {
        @Override
        public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
            // For example, a rating of 3.5 shows "3.5分" next to the bar.
            starNum = ratingBar.getRating();
            fen.setText(starNum + "分");
        }
    };

    View.OnClickListener onClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.back:
                    finish();
                    break;
                case R.id.rv_keitem:
                    Course course = (Course) v.getTag();
                    Intent intent = new Intent(PinglunActivity.this, KechengDetailActivity.class);
                    intent.putExtra("id", course.getId());
                    startActivity(intent);
                    break;
                // The chosen request starts asynchronously, then control falls through to default,
                // which only breaks.
                case R.id.save:
                    if (type == 1) {
                        initKc();
                    } else if (type == 2) {
                        initJg();
                    } else if (type == 3) {
                        initSp();
                    }
                default:
                    break;
            }
        }
    };

    /**
     * Posts a course comment with the content, star, course and organization ids, and the user id;
     * commentId is always 0 here.
     */
    private void initKc() {
        CthfModel data = new CthfModel();
        data.setContent(pl_content.getText().toString());
        data.setStar("" + starNum);
        data.setCourseId(courseId);
        data.setOrganizationId(organizationId);
        // getCurrentUser must return a user here, or getId throws.
        data.setUserId(App.init().getCurrentUser().getId());
        data.setCommentId(0L);
        new MainClient<CthfModel>(this).postByAsyn("mobile/UserApi/saveCourseComment", data, new ObjectCallBack<CthfModel>() {
            @Override
            public void onLoading() {

            }

            @Override
            public void onSuccess(HttpResult<CthfModel> result) {
                if (result.getStatus() == 200) {
                    Toast.makeText(PinglunActivity.this, "发表评论成功", Toast.LENGTH_SHORT).show();
                    // RESULT_OK is set before finish, so a caller started for a result can tell
                    // that a comment was saved.
                    setResult(RESULT_OK);
                    finish();
                } else {
                    Toast.makeText(PinglunActivity.this, result.getMsg(), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onError(String error) {
                // A network error keeps the screen open with the text and rating intact, so the
                // user can press save again.
                Toast.makeText(PinglunActivity.this, "网络错误", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Builds the same payload as initKc, course id included, but posts it to the organization
     * endpoint.
     */
    private void initJg() {
        CthfModel data = new CthfModel();
        data.setContent(pl_content.getText().toString());
        data.setStar("" + starNum);
        data.setCourseId(courseId);
        data.setOrganizationId(organizationId);
        data.setUserId(App.init().getCurrentUser().getId());
        data.setCommentId(0L);
        new MainClient<CthfModel>(this).postByAsyn("mobile/UserApi/organizationCthf", data, new ObjectCallBack<CthfModel>() {
            @Override
            public void onLoading() {

            }

            @Override
            public void onSuccess(HttpResult<CthfModel> result) {
                if (result.getStatus() == 200) {
                    Toast.makeText(PinglunActivity.this, "发表评论成功", Toast.LENGTH_SHORT).show();
                    setResult(RESULT_OK);
                    finish();
                } else {
                    Toast.makeText(PinglunActivity.this, result.getMsg(), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onError(String error) {
                Toast.makeText(PinglunActivity.this, "网络错误", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * The video comment carries videoId in place of the course and organization ids, which are not
     * set on this model.
     */
    private void initSp() {
        CthfModel data = new CthfModel();
        data.setContent(pl_content.getText().toString());
        data.setStar("" + starNum);
        data.setVideoId(videoId);
        data.setUserId(App.init().getCurrentUser().getId());
        data.setCommentId(0L);
        new MainClient<CthfModel>(this).postByAsyn("mobile/video/VideoCthf", data, new ObjectCallBack<CthfModel>() {
            @Override
            public void onLoading() {

            }

            @Override
            public void onSuccess(HttpResult<CthfModel> result) {
                if (result.getStatus() == 200) {
                    Toast.makeText(PinglunActivity.this, "发表评论成功", Toast.LENGTH_SHORT).show();
                    setResult(RESULT_OK);
                    finish();
                } else {
                    Toast.makeText(PinglunActivity.this, result.getMsg(), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onError(String error) {
                // As in the other two methods, a network error only shows a toast and leaves the
                // form as it was.
                Toast.makeText(PinglunActivity.this, "网络错误", Toast.LENGTH_SHORT).show();
            }
        });
    }
}
