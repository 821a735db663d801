/*
 * Shows and saves the current user's invoice details, held as a Vote record. On start the user's
 * existing record is fetched; if there is one, it fills six fields and is kept as the object to
 * save. Otherwise a blank Vote is used. The save button is enabled only after that fetch replies
 * successfully. Saving copies the fields and user id into the Vote and posts it; on status 200 the
 * screen closes, and when the "type" extra is not 0 it first returns the saved Vote under "vote".
 */
package com.renvoto.xiangguoedu;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.renvoto.xiangguoedu.baseCommon.BaseActivity;
import com.renvoto.xiangguoedu.model.Vote;
import com.renvoto.xiangguoedu.network.HttpResult;
import com.renvoto.xiangguoedu.network.MainClient;
import com.renvoto.xiangguoedu.network.ObjectCallBack;

public class FapiaoActivity extends BaseActivity {


    //    右边内容
    private EditText fp_gs;
    private EditText fp_sbh;
    private EditText fp_dizhi;
    private EditText fp_dianhua;
    private EditText fp_kaihuhang;
    private EditText fp_kaihudianhua;
    /**
     * Record posted on save. It is the loaded one when the server had one, so fields not shown
     * here are posted back unchanged.
     */
    private Vote vote;
    private TextView fp_btn;
    private ImageView back;
    /**
     * From the "type" extra; any value other than 0 makes a successful save return the saved
     * record to the caller.
     */
    private int type;

    /**
     * Holds the launching intent, which is reused as the result intent.
     */
    Intent intent;


    View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            final Intent intent = new Intent();
            switch (v.getId()){
                case R.id.back:
                    finish();
                    break;
                case R.id.fp_btn:
                    saveVote();
                    break;

            }
        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fapiao);
        intent = getIntent();
        // Read before the save can run, because the save button stays disabled until initValue's
        // reply arrives.
        type = intent.getIntExtra("type",0);
        initView();
        initCommon();
        initValue();
    }

    private void  initView(){
        vote = new Vote();
        back = findViewById(R.id.back);
        //右边内容
        fp_gs = findViewById(R.id.fp_gs);
        fp_sbh = findViewById(R.id.fp_sbh);
        fp_dizhi = findViewById(R.id.fp_dizhi);
        fp_dianhua = findViewById(R.id.fp_dianhua);
        fp_kaihuhang = findViewById(R.id.fp_kaihuhang);
        fp_kaihudianhua = findViewById(R.id.fp_kaihudianhua);
        fp_btn= findViewById(R.id.fp_btn);
        // Saving waits for the saved record, so a failed load cannot save a second record.
        fp_btn.setEnabled(false);
    }

    private void initCommon(){
        fp_btn.setOnClickListener(onClickListener);
        back.setOnClickListener(onClickListener);
    }

//    如果有就给值
    private void initValue(){
        String url = "shop/order/getVoteByUserId?userId="+App.init().user.getId();
        MainClient<Vote> client = new MainClient<Vote>(this);
        client.getByAsyn(url, null, new ObjectCallBack<Vote>() {
            @Override
            public void onSuccess(HttpResult<Vote> result) {
                // Enabled on any successful reply, even one with no data, since saving then
                // creates the user's first record from the blank Vote.
                fp_btn.setEnabled(true);
                // Empty data means the user has no invoice record yet, so the fields stay blank
                // and the new Vote is kept.
                if(result.getData()!=null){
                    vote = result.getData();
                    fp_dizhi.setText(vote.getAddress());
                    fp_gs.setText(vote.getCompanyName());
                    fp_sbh.setText(vote.getCode());
                    fp_dianhua.setText(vote.getRegisterPhone());
                    fp_kaihuhang.setText(vote.getBankName());
                    fp_kaihudianhua.setText(vote.getOpenPhone());
                }
            }

            @Override
            public void onError(String msg) {
                Toast.makeText(FapiaoActivity.this,"网络错误",Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onLoading() {

            }
        });
    }


    private void saveVote(){
        // The current user id is written on every save, so even a blank Vote is tied to the right
        // user.
        vote.setUserId(App.init().user.getId());
        vote.setAddress(fp_dizhi.getText()+"");
        vote.setBankName(fp_kaihuhang.getText()+"");
        vote.setCode(fp_sbh.getText()+"");
        vote.setCompanyName(fp_gs.getText()+"");
        vote.setOpenPhone(fp_kaihudianhua.getText()+"");
        vote.setRegisterPhone(fp_dianhua.getText()+"");
        MainClient<Vote> client = new MainClient<>(this);
        client.postByAsyn("shop/order/saveVote", vote, new ObjectCallBack<Vote>() {
            @Override
            public void onSuccess(HttpResult<Vote> result) {
                if(result.getStatus()==200){
                    // Type 0 just closes without returning data. Other types get the server's
                    // saved copy, not the local object.
                    if(type!=0){
                        intent = getIntent();
                        intent.putExtra("vote",result.getData());
                        setResult(RESULT_OK,intent);
                    }
                    finish();
                }else {
                    Toast.makeText(FapiaoActivity.this,result.getMsg(),Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onError(String msg) {
                Toast.makeText(FapiaoActivity.this,"网络错误",Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onLoading() {

            }
        });
    }

}
