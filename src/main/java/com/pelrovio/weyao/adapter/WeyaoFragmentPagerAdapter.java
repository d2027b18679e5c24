/*
 * Serves pages from a fixed array of fragments passed in by the caller. The page count is the
 * array length and position n returns element n, so the array's order is the page order.
 */
package com.pelrovio.weyao.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

/**
 * 主页底部导航对应的Fragment页面
 */
public class WeyaoFragmentPagerAdapter extends FragmentPagerAdapter {
    private Fragment[] fragments;

    public WeyaoFragmentPagerAdapter(FragmentManager fm, Fragment[] fragments) {
        super(fm);
        this.fragments = fragments;
    }

    @Override
    public Fragment getItem(int position) {
        return fragments[position];
    }

    @Override
    public int getCount() {
        return fragments.length;
    }
}
