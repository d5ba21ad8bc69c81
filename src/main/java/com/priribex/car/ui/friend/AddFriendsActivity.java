/*
 * Hosts a tab pager for finding people. onCreate inflates the layout, binds the back button and
 * the pager, and then installs a TabFragmentPagerAdapter with one AddPeopleFragment page and one
 * tab title. The back button finishes the screen with a right-side transition.
 */
package com.priribex.car.ui.friend;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;

import com.priribex.car.R;
import com.priribex.car.base.BaseActivity;
import com.priribex.car.base.BaseFragment;
import com.priribex.car.base.TabFragmentPagerAdapter;
import com.priribex.car.fragment.AddPeopleFragment;
import com.priribex.car.utils.JumpUtil;

import java.util.ArrayList;

/**
 * 添加人物TabFragment
 */

public class AddFriendsActivity extends BaseActivity implements View.OnClickListener {

    private ImageView mBack;
    private ViewPager mViewPager;
    private TabLayout mTabLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_friends);
        // initView must run first, because initData sets the adapter on mViewPager, which is found
        // there.
        initView();
        initData();
    }

    private void initData() {
        // The adapter takes the fragment list and the title array together; each holds one entry
        // here, so adding a page means adding to both.
        ArrayList<BaseFragment> fragments = new ArrayList<>();
        fragments.add(AddPeopleFragment.newInstance());
        String[] tabs = {"找人"};
        TabFragmentPagerAdapter adapter = new TabFragmentPagerAdapter(getSupportFragmentManager(), fragments, tabs);
        mViewPager.setAdapter(adapter);
    }

    private void initView() {
        mBack = (ImageView) findViewById(R.id.addFriends_back);
        mViewPager = (ViewPager) findViewById(R.id.addFriends_ViewPager);
        // The back button is the only view with a click handler on this screen.
        mBack.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.addFriends_back:
                JumpUtil.newInstance().finishRightTrans(this);
                break;
        }
    }
}
