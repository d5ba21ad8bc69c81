/*
 * Shows the car-review tab: a pull-to-refresh list of comment items under an auto-advancing image
 * carousel, both filled from one paged POST to NetConfig.DYNAMIC_COMMENT. onCreateView builds the
 * views and adapters, runs the first page-1 load, and only then wires the listeners. A refresh,
 * the retry text and a flagged return from the detail screen all restart at page 1. Scrolling to
 * the bottom while idle appends the next page until the server's countpage is reached. mParents is
 * shared by loading, item clicks and praise updates, so list positions index it directly, and a
 * weak-referenced Handler drives the carousel by queuing one delayed tick per page change.
 */
package com.priribex.car.fragment;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lzy.okhttputils.OkHttpUtils;
import com.lzy.okhttputils.callback.StringCallback;
import com.priribex.car.R;
import com.priribex.car.adapter.DynamicAdapter;
import com.priribex.car.adapter.DynamicHeadAdapter;
import com.priribex.car.base.BaseFragment;
import com.priribex.car.entity.json.CommentItem;
import com.priribex.car.entity.json.DynamicHeadItem;
import com.priribex.car.entity.json.DynamicParent;
import com.priribex.car.ui.Dynamic.DynamicDetailsActivity;
import com.priribex.car.uri.NetConfig;
import com.priribex.car.utils.JumpUtil;
import com.priribex.car.utils.NetUtil;
import com.priribex.car.utils.ToastUtil;
import com.priribex.car.view.VerticalSwipeRefreshLayout;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONObject;

public class DynamicCommentFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener,
        DynamicAdapter.onFabulous1Listener, View.OnClickListener, DynamicAdapter.onItemClickListener, AbsListView.OnScrollListener {
    private View mView;
    private ListView mListView;
    private View mHeadView;
    private VerticalSwipeRefreshLayout mSwipe;
    private DynamicHeadAdapter mCommentHeadAdapter;
    private List<DynamicHeadItem> mHeadLists;
    private List<DynamicParent> mParents;
    private DynamicAdapter mDynamicAdapter;
    private RelativeLayout mNetLayout;
    private TextView mNet;//无网络
    //头部广告
    private ViewPager mViewPager;
    private RadioGroup mRadioGroup;
    //总页数
    private int altogetherPage;
    //当前页数
    private int page = 1;

    public DynamicCommentFragment() { }

    public static DynamicCommentFragment newInstance() {
        return new DynamicCommentFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        mView = inflater.inflate(R.layout.fragment_dynamic_comment, container, false);

        initView();
        initData();
        setListener();

        return mView;
    }

    @Override
    public void onStart() {
        super.onStart();

        // A flag in the isDynamicDetails preferences requests a reload, but only type "1" is
        // consumed here; a flag with any other type stays set and nothing reloads.
        SharedPreferences preferences = getContext().getSharedPreferences("isDynamicDetails", Context.MODE_PRIVATE);
        if (preferences.getBoolean("exit", false)) {
            String type = preferences.getString("type", "");
            if ("1".equals(type)) {
                //刷新点赞数据
                SharedPreferences.Editor edit = preferences.edit();
                // Clearing exit before reloading makes the reload happen once per flag rather than
                // on every later onStart.
                edit.putBoolean("exit", false);
                edit.apply();
                initData();
            }
        }
    }

    //设置监听事件
    private void setListener(){
        mNet.setOnClickListener( this );
        mSwipe.setOnRefreshListener(this);
        mListView.setOnScrollListener(this);
        mDynamicAdapter.setOnFabulous1Listener(this);
        mDynamicAdapter.setOnItemAdapterClickListener(this);
    }

    private void initData(){
        // With a network the no-network layout is hidden while the request is still in flight;
        // without one the spinner is stopped and the retry layout is shown instead.
        if(NetUtil.isNetAvailable(getContext())){
            requestComment();
            mNetLayout.setVisibility(View.GONE);
        } else {
            ToastUtil.noNetAvailable();
            isRefresh();
            mNetLayout.setVisibility(View.VISIBLE);
        }
    }

    private void setHead(){
        // The header is inflated with a null parent and added to the list here, before initView
        // calls setAdapter, which older ListView versions require for header views.
        mHeadView = LayoutInflater.from(getActivity()).inflate(R.layout.item_dynamic_item_head, null);
        //广告
        mViewPager = (ViewPager) mHeadView.findViewById(R.id.vp_dynamic_item_viewpager);
        mRadioGroup = (RadioGroup) mHeadView.findViewById(R.id.rg_dynamic_radio);
        mViewPager.setAdapter(mCommentHeadAdapter);
        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                //切换底部索引
                ((RadioButton) mRadioGroup.getChildAt(position % 3)).setChecked(true);
                // Each selection, whether from a tick or a swipe, reports its position so the
                // handler resumes counting from it and queues the next tick.
                imageHandler.sendMessage(Message.obtain(imageHandler, ImageHandler.IMAGE_PAGE, position, 0));
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                switch (state){
                    case ViewPager.SCROLL_STATE_DRAGGING:
                        //拖动
                        imageHandler.sendEmptyMessage(ImageHandler.IMAGE_PAUSE);
                        break;
                }
            }
        });
        //开始轮播
        imageHandler.sendEmptyMessageDelayed(ImageHandler.IMAGE_UPDATE, ImageHandler.IMAGE_DURATION);

        mListView.addHeaderView(mHeadView);
    }

    /*
     * 汽车点评请求网络
     */
    private void requestComment(){
        // Both the list and the adapter are cleared and paging restarts, so a page-1 load replaces
        // rows instead of appending.
        page = 1;
        if(mParents != null){
            // mHeadLists is cleared along with the list, so the carousel data is rebuilt from the
            // new beauty array.
            mParents.clear();
            mHeadLists.clear();
            mDynamicAdapter.clear();
        }
        getData();
    }

    /**
     * 点评网络请求
     */
    private void getData() {
        // A page-1 response fills the carousel from beauty, the list from result, and the page
        // limit from countpage. Parsing stops at the first missing key or bad item, leaving the
        // later parts unchanged. Either way the no-network layout is hidden and the spinner
        // stopped.
        OkHttpUtils.post(NetConfig.DYNAMIC_COMMENT)
                .params("page", page)
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(String s, Call call, Response response) {
                        try {
                            JSONObject jsonObject = new JSONObject(s);
                            JSONArray jsonArray = jsonObject.getJSONArray("beauty");
                            for(int i = 0; i < jsonArray.length(); i++){
                                JSONObject json = jsonArray.getJSONObject(i);
                                DynamicHeadItem item = new DynamicHeadItem();
                                item.parserJson(json);
                                mHeadLists.add(item);
                            }
                            mCommentHeadAdapter.addAll(mHeadLists);
                            mCommentHeadAdapter.notifyDataSetChanged();

                            JSONArray result = jsonObject.getJSONArray("result");
                            for(int i = 0; i < result.length(); i++){
                                JSONObject json = result.getJSONObject(i);
                                CommentItem item = new CommentItem();
                                item.parserJson(json);
                                mParents.add(item);
                            }
                            mDynamicAdapter.addAll(mParents);
                            mDynamicAdapter.notifyDataSetChanged();

                            altogetherPage = jsonObject.getInt("countpage");
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        mNetLayout.setVisibility(View.GONE);
                        isRefresh();
                    }

                    @Override
                    public void onError(Call call, Response response, Exception e) {
                        super.onError(call, response, e);

                        // A failed request shows the retry layout and stops the spinner, while the
                        // lists cleared by requestComment stay empty.
                        ToastUtil.noNAR();
                        mNetLayout.setVisibility(View.VISIBLE);
                        isRefresh();
                    }
                });
    }

    //初始化控件
    private void initView(){
        mSwipe = (VerticalSwipeRefreshLayout) mView.findViewById( R.id.srl_dynamic_comment_swipe );
        mListView = (ListView) mView.findViewById( R.id.lv_dynamic_comment_listView );
        mNetLayout = (RelativeLayout) mView.findViewById(R.id.rl_dynamic_comment_netLayout);//无网络布局
        mNet = (TextView) mView.findViewById(R.id.tv_dynamic_comment_net);//无网络Text

        // The lists and adapters must exist before setHead, which binds mCommentHeadAdapter to the
        // pager, and before setListener, which registers callbacks on mDynamicAdapter.
        mHeadLists = new ArrayList<>();
        mParents = new ArrayList<>();
        mCommentHeadAdapter = new DynamicHeadAdapter(getContext());
        mDynamicAdapter = new DynamicAdapter(getContext());
        setHead();
        mListView.setAdapter(mDynamicAdapter);
    }

    @Override
    public void onRefresh() {
        //刷新
        page = 1;
        initData();
    }

    /**
     * Called on every completion path, so a pull-to-refresh spinner ends on success, error or no
     * network; if no refresh is running it does nothing.
     */
    private void isRefresh(){
        if(mSwipe.isRefreshing()){
            mSwipe.setRefreshing(false);
        }
    }

    //点击listView跳转详情页面
    @Override
    public void onItemClickListener(int position) {
        // The id is passed as a string, and type "1" marks a comment, the same type onStart checks
        // when it decides whether to reload.
        Bundle bundle = new Bundle();
        bundle.putString("id", String.valueOf(((CommentItem) mParents.get(position)).getId()));
        bundle.putString("type", "1");
        JumpUtil.newInstance().jumpRight(getContext(), DynamicDetailsActivity.class, bundle);
    }

    //轮播控制，通过弱引用持有Fragment
    static class ImageHandler extends Handler{
        public static final int IMAGE_UPDATE = 0;//更新
        public static final int IMAGE_PAUSE = 1;//暂停
        public static final int IMAGE_PAGE = 2;//换页
        public static final int IMAGE_DURATION = 3000;//轮播时间
        /**
         * Ticks count upward from 5000, and each selected page, including a swiped one, overwrites
         * the value through IMAGE_PAGE.
         */
        private int currentPosition = 5000;

        private WeakReference<DynamicCommentFragment> mWeakReference;

        public ImageHandler(WeakReference<DynamicCommentFragment> mWeakReference) {
            this.mWeakReference = mWeakReference;
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            DynamicCommentFragment dynamicCommentFragment = mWeakReference.get();

            if(dynamicCommentFragment == null){
                return;  //Fragment已经回收，无需再处理UI了
            }

            //移除handler队列中的消息
            if(dynamicCommentFragment.imageHandler.hasMessages(IMAGE_UPDATE)){
                dynamicCommentFragment.imageHandler.removeMessages(IMAGE_UPDATE);
            }

            switch (msg.what) {
                case IMAGE_UPDATE:
                    //轮播
                    currentPosition++;
                    // setCurrentItem triggers onPageSelected, whose IMAGE_PAGE message keeps the
                    // loop running.
                    dynamicCommentFragment.mViewPager.setCurrentItem(currentPosition);
                    break;
                case IMAGE_PAUSE:
                    //停止
                    break;
                case IMAGE_PAGE:
                    currentPosition = msg.arg1;
                    dynamicCommentFragment.imageHandler.sendEmptyMessageDelayed(IMAGE_UPDATE, IMAGE_DURATION);
                    break;
            }
        }
    }

    /**
     * Built in a field initializer with only a weak reference to this fragment, so queued messages
     * do not keep it reachable; handleMessage ignores messages once it is collected.
     */
    ImageHandler imageHandler = new ImageHandler(new WeakReference<>(this));

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops the carousel's pending messages so it stops advancing.
        imageHandler.removeCallbacksAndMessages(null);
    }

    //上拉加载 start↓

    /*
     * 滑动状态变化的时候回调
     * scrollState的取值是 SCROLL_STATE_IDLE、SCROLL_STATE_TOUCH_SCROLL、SCROLL_STATE_FLING对应的值是0、1、2
     */
    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // Loads more only when the list comes to rest with its last row visible, counting the
        // header. For example, with countpage 3 and page 1 it requests page 2; with page already 3
        // it shows the end toast. altogetherPage stays 0 until a page-1 load succeeds, so reaching
        // the bottom before then also shows the toast.
        if(view.getLastVisiblePosition() == view.getCount()-1 && scrollState == SCROLL_STATE_IDLE){
            if(page < altogetherPage){
                page++;

                OkHttpUtils.post(NetConfig.DYNAMIC_COMMENT)
                        .params("page", page)
                        .execute(new StringCallback() {
                            @Override
                            public void onSuccess(String s, Call call, Response response) {
                                try {
                                    JSONObject jsonObject = new JSONObject(s);

                                    JSONArray result = jsonObject.getJSONArray("result");
                                    for(int i = 0; i < result.length(); i++){
                                        JSONObject json = result.getJSONObject(i);
                                        CommentItem item = new CommentItem();
                                        item.parserJson(json);
                                        mParents.add(item);
                                    }
                                    mDynamicAdapter.addAll(mParents);
                                    mDynamicAdapter.notifyDataSetChanged();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }

                            @Override
                            public void onError(Call call, Response response, Exception e) {
                                super.onError(call, response, e);
                                // The failed page is asked for again on the next scroll.
                                page--;
                                ToastUtil.noNAR();
                            }
                        });
            }else {
                ToastUtil.showShortToast("小叽咕也是有底线的！");
            }
        }
    }

    /**
     * 滚动的时候一直会被调用
     * @param view
     * @param firstVisibleItem  表示在当前屏幕显示的第一个listItem在整个listView里面的位置（下标从0开始）
     * @param visibleItemCount  表示在现时屏幕可以见到的ListItem（部分显示的ListItem也算）总数
     * @param totalItemCount  表示ListView的ListItem总数
     */
    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

    }

    //上拉加载 end↑

    //接口回调 type:1为点评
    @Override
    public void onFabulous1Listener(boolean isDownPraise, int position, int type) {
        // Only type 1 (comment) is handled. The praise count changes locally by one, up when
        // isDownPraise is true and down otherwise, then the list redraws.
        if(type == 1){
            // Only CommentItem objects are ever added to mParents in this class, so the cast
            // holds.
            CommentItem item = (CommentItem) mParents.get(position);

            if(isDownPraise){
                item.setPraise( item.getPraise() + 1 );
            } else {
                item.setPraise( item.getPraise() - 1 );
            }
            mDynamicAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onClick(View v) {
        if (v != null) {
            switch (v.getId()) {
                case R.id.tv_dynamic_comment_net:
                    initData();
                    break;
            }
        }
    }
}
