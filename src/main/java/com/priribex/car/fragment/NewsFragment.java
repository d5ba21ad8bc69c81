/*
 * Shows the main screen's news tab by inflating its layout, and takes no arguments or state.
 */
package com.priribex.car.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.priribex.car.R;
import com.priribex.car.base.BaseFragment;

/**
 * The main screen's "资讯" tab: its title bar.
 */
public class NewsFragment extends BaseFragment {

    public static NewsFragment newInstance() {
        return new NewsFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_news_tab, container, false);
    }
}
