/*
 * Creates pages on demand. instantiateItem builds an ImageView that fills the container, adds it,
 * starts the Picasso load and returns the view as the page key. isViewFromObject matches that key
 * by identity, and destroyItem removes the same view.
 */
package com.renvoto.xiangguoedu.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.renvoto.xiangguoedu.util.Config;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

/** One full-size image per page; the paths are relative to Config.SERVER_RESOURCE. */
public class ViewPageImageAdapter extends PagerAdapter {
    /**
     * Keeps the caller's list reference; getCount reads its size on every call.
     */
    private ArrayList<String> paths;
    private Context context;

    public ViewPageImageAdapter(ArrayList<String> paths, Context context) {
        this.paths = paths;
        this.context = context;
    }

    @Override
    public int getCount() {
        return paths.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // Identity works because instantiateItem returns the very view it added.
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        ImageView imageView = new ImageView(context);
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        // instantiateItem itself must add the page to the container; the pager only receives the
        // returned key.
        container.addView(imageView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        Picasso.with(context).load(Config.SERVER_RESOURCE + paths.get(position)).into(imageView);
        return imageView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Removes the ImageView that instantiateItem added for this page.
        container.removeView((View) object);
    }
}
