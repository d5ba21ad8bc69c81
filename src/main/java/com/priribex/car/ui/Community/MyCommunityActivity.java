/*
 * Shows three fragments in a swipeable ViewPager with a TabLayout on top, one tab per page.
 * onCreate first finds the views, then fills fragments, then wires listeners, and only then builds
 * the adapter from fragments and tabs. The adapter therefore sees all three pages at once. Page
 * changes update currentPosition, and the back image closes the screen through JumpUtil.
 */
package com.priribex.car.ui.Community;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.priribex.car.R;
import com.priribex.car.adapter.MyCommunityAdapter;
import com.priribex.car.fragment.MyCommunityBeautyFragment;
import com.priribex.car.fragment.MyCommunityCommentFragment;
import com.priribex.car.fragment.MyCommunityQuestionFragment;
import com.priribex.car.utils.JumpUtil;

import java.util.ArrayList;
import java.util.List;

public class MyCommunityActivity extends AppCompatActivity implements View.OnClickListener {

    private ImageView mBack;
    private TabLayout mTabLayout;
    private ViewPager mViewPager;
    private View mView;
    private TextView mDelete;
    /**
     * Index of the page last selected, written by the page-change listener set in setListener.
     */
    private int currentPosition;
    /**
     * Tab titles by index; entry i labels fragments.get(i), so this order must match the order in
     * initData.
     */
    String[] tabs = new String[]{"汽车点评", "香车美女", "汽车问答"};
    private MyCommunityAdapter mAdapter;
    List<Fragment> fragments = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_community);
        // initView has to run before setListener, which dereferences mBack and mViewPager.
        // initData has to run before the adapter below is constructed from fragments.
        initView();
        initData();
        setListener();
        mAdapter = new MyCommunityAdapter(getSupportFragmentManager(), fragments, tabs);
        mViewPager.setAdapter(mAdapter);
        mViewPager.setCurrentItem(0);
        // Links tabs to the pager, so tapping a tab switches the page and swiping moves the tab
        // indicator.
        mTabLayout.setupWithViewPager(mViewPager);
        mTabLayout.setTabsFromPagerAdapter(mAdapter);
    }

    private void setListener() {
        mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                currentPosition = position;
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        mBack.setOnClickListener(this);
    }

    private void initData() {
        // Insertion order fixes the page index: the comment fragment is page 0, then beauty, then
        // question.
        fragments.add(MyCommunityCommentFragment.newInstance());
        fragments.add(MyCommunityBeautyFragment.newInstance());
        fragments.add(MyCommunityQuestionFragment.newInstance());
    }

    private void initView() {
        mBack = (ImageView) findViewById(R.id.my_community_back);
        mViewPager = (ViewPager) findViewById(R.id.vp_my_community_viewPager);
        mTabLayout = (TabLayout) findViewById(R.id.tl_my_community_tabLayout);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.my_community_back:
                // Closes this activity with the right-side transition that JumpUtil provides.
                JumpUtil.newInstance().finishRightTrans(this);
                break;

        }
    }
}
