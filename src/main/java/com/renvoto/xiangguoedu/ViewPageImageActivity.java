/*
 * Shows a swipeable set of images passed in the launching Intent as the string list "data",
 * opening at position "index", or 0 when it is missing.
 */
package com.renvoto.xiangguoedu;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;

import com.renvoto.xiangguoedu.adapter.ViewPageImageAdapter;

import java.util.ArrayList;

public class ViewPageImageActivity extends AppCompatActivity {
    private ViewPager viewpage;
    private ArrayList<String> datalist;
    private int index;
    private ViewPageImageAdapter adapter;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        getSupportActionBar().hide();
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_view_page_image);
        initView();
        initCommon();
    }

    private void initView(){
        viewpage=(ViewPager)findViewById(R.id.viewpage);
    }
    private void initCommon(){
        datalist=getIntent().getStringArrayListExtra("data");
        index=getIntent().getIntExtra("index",0);
        adapter=new ViewPageImageAdapter(datalist,this);
        viewpage.setAdapter(adapter);
        // Called after setAdapter so the pager can jump straight to the chosen image. ViewPager
        // clamps an index that lies past the end of the list.
        viewpage.setCurrentItem(index);
    }
}
