/*
 * Hosts the community screen: a TabLayout over a ViewPager of four child fragments with fixed
 * titles, plus an avatar button and an add button. The selected page index is kept in currentTab,
 * which hides the add button on the third tab and is sent as the post type when adding.
 * onCreateView creates the views, then the pager and tabs, then the listeners; onStart reloads the
 * avatar each time the fragment starts.
 */
package com.priribex.car.fragment;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;
import com.priribex.car.App;
import com.priribex.car.R;
import com.priribex.car.base.BaseFragment;
import com.priribex.car.base.TabFragmentPagerAdapter;
import com.priribex.car.ui.Community.MyCommunityActivity;
import com.priribex.car.ui.Community.MyDynamicActivity;
import com.priribex.car.utils.JumpUtil;
import com.priribex.car.view.CircleImageView;

import java.util.ArrayList;

public class DynamicFragment extends BaseFragment implements View.OnClickListener {
    private View mView;
    private TabLayout mTabLayout;
    private ViewPager mViewPager;
    private TabFragmentPagerAdapter mAdapter;
    private CircleImageView mIcon;
    private ImageView mAdd;

    //当前页
    private int currentTab;

    public DynamicFragment() {
        // Required empty public constructor
    }

    public static DynamicFragment newInstance() {
        return new DynamicFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        mView = inflater.inflate(R.layout.fragment_dynamic, container, false);

        initView();
        initData();
        setListener();

        return mView;
    }

    @Override
    public void onStart() {
        super.onStart();

        // Runs on each start, so the avatar follows the current user entity; the placeholder and
        // the error image are both the default icon, and the image is cropped to 100×100.
        Picasso.with(getContext())
                .load(App.getApp().getUserEntity().getImg())
                .placeholder( R.drawable.sex_icon_g )
                .error( R.drawable.sex_icon_g )
                .resize(100, 100)
                .centerCrop()
                .into(mIcon);
    }

    //设置监听事件
    private void setListener() {
        mAdd.setOnClickListener(this);
        mIcon.setOnClickListener(this);
        mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                currentTab = position;
                // Index 2 is DynamicMessageFragment, the only tab without an add button.
                if(currentTab == 2){
                    mAdd.setVisibility(View.GONE);
                } else {
                    mAdd.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    //初始化数据
    private void initData() {
        ArrayList<BaseFragment> fragments = new ArrayList<>();
        fragments.add(DynamicCommentFragment.newInstance());
        fragments.add(DynamicBelleFragment.newInstance());
        fragments.add(DynamicMessageFragment.newInstance());
        fragments.add(DynamicQuestionsFragment.newInstance());
        String[] strings = {"汽车点评", "香车美女", "新车资讯", "汽车问答"};
        // Fragments and titles are matched by index, so their order sets both the tab labels and
        // the type values that onClick sends; getChildFragmentManager nests the pages inside this
        // fragment.
        mAdapter = new TabFragmentPagerAdapter(getChildFragmentManager(), fragments, strings);
        mViewPager.setAdapter(mAdapter);
        mTabLayout.setupWithViewPager(mViewPager);
    }

    //初始化控件
    private void initView() {
        mTabLayout = (TabLayout) mView.findViewById(R.id.tl_dynamic_tabLayout);
        mViewPager = (ViewPager) mView.findViewById(R.id.vp_dynamic_viewPager);
        mAdd = (ImageView) mView.findViewById(R.id.iv_dynamic_add);
        mIcon = (CircleImageView) mView.findViewById(R.id.civ_dynamic_icon);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_dynamic_add:
                //添加
                Bundle bundle = new Bundle();
                // currentTab is 0 until a page is selected, so the first tab posts as type "0";
                // because the button is hidden on tab 2, only "0", "1" or "3" can be sent.
                bundle.putString("type", String.valueOf(currentTab));//点评，美女，资讯，问答
                bundle.putString("content", "");
                JumpUtil.newInstance().jumpRight(getContext(), MyDynamicActivity.class, bundle);
                break;
            case R.id.civ_dynamic_icon:
                //头像
                JumpUtil.newInstance().jumpRight(getContext(), MyCommunityActivity.class);
                break;
        }
    }

}
