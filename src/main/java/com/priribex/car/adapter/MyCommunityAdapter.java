/*
 * Pages for the My Community screen; page count, pages and titles all come from
 * TabFragmentPagerAdapter, so fragments and titles must line up index by index.
 */
package com.priribex.car.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import com.priribex.car.base.TabFragmentPagerAdapter;

import java.util.List;

/**
 * My Community's pages, one fragment per tab title.
 */
public class MyCommunityAdapter extends TabFragmentPagerAdapter {

    public MyCommunityAdapter(FragmentManager fm, List<Fragment> fragments, String[] titles) {
        super(fm, fragments, titles);
    }
}
