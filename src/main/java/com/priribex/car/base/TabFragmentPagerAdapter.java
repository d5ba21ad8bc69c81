/*
 * Serves a fixed list of fragments to a ViewPager, with each page's title taken from the same
 * index. Both the list and the array are kept by reference.
 */
package com.priribex.car.base;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.List;

/**
 * 带标题的Fragment页面适配器（TabLayout.setupWithViewPager读取标题）
 */
public class TabFragmentPagerAdapter extends FragmentPagerAdapter {

    private final List<? extends Fragment> mFragments;
    private final String[] mTitles;

    public TabFragmentPagerAdapter(FragmentManager fm, List<? extends Fragment> fragments, String[] titles) {
        super(fm);
        mFragments = fragments;
        mTitles = titles;
    }

    @Override
    public Fragment getItem(int position) {
        return mFragments.get(position);
    }

    @Override
    public int getCount() {
        return mFragments.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // titles needs at least getCount() entries; otherwise a title lookup throws
        // ArrayIndexOutOfBoundsException.
        return mTitles[position];
    }
}
