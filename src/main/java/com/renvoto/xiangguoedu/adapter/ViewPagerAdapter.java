/*
 * Serves fragment pages from a list that setList replaces as a whole; each position is used
 * directly as a list index.
 */
package com.renvoto.xiangguoedu.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.ArrayList;
import java.util.List;

/** Pages of fragments, in the order of the list. */
public class ViewPagerAdapter extends FragmentPagerAdapter {
    /**
     * Starts empty so getCount returns 0 before setList is called.
     */
    private List<Fragment> list = new ArrayList<>();

    public ViewPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    public void setList(List<Fragment> list) {
        this.list = list;
        // Tells the pager to read getCount and the pages again after the swap.
        notifyDataSetChanged();
    }

    @Override
    public Fragment getItem(int position) {
        return list.get(position);
    }

    @Override
    public int getCount() {
        return list.size();
    }
}
