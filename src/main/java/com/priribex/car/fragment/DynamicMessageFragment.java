/*
 * Shows a pull-to-refresh list of dynamic messages under a header image carousel, loaded page by
 * page from NetConfig.DYNAMIC_MESSAGE. onCreateView builds the views, runs the first request and
 * wires listeners. requestComment reloads page 1 into mHeadLists and mParents, and scrolling to
 * the bottom appends later pages until the page count from the server is reached. The carousel
 * runs as a message loop: ImageHandler moves the ViewPager forward, the page listener sends the
 * new position back, and the handler schedules the next move. A tapped row opens its details with
 * type "3", and onStart reloads when a stored exit flag with that type is found.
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
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lzy.okhttputils.OkHttpUtils;
import com.lzy.okhttputils.callback.StringCallback;
import com.lzy.okhttputils.request.PostRequest;
import com.priribex.car.R;
import com.priribex.car.adapter.DynamicAdapter;
import com.priribex.car.adapter.DynamicHeadAdapter;
import com.priribex.car.base.BaseFragment;
import com.priribex.car.entity.json.DynamicHeadItem;
import com.priribex.car.entity.json.DynamicParent;
import com.priribex.car.entity.json.MessageItem;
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

/**
 * Describe: 动态消息 Fragment
 */

public class DynamicMessageFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener,
        AdapterView.OnItemClickListener, View.OnClickListener, AbsListView.OnScrollListener {

    private View mView;
    private VerticalSwipeRefreshLayout mSwipe;
    private DynamicHeadAdapter mCommentHeadAdapter;
    private List<DynamicHeadItem> mHeadLists;
    private List<DynamicParent> mParents;
    private DynamicAdapter mDynamicAdapter;
    private ListView mListView;
    private View mHeadView;
    private ViewPager mViewPager;
    private RadioGroup mRadioGroup;
    private RelativeLayout mNetLayout;
    private TextView mNet;
    /**
     * Total page count taken from the "countpage" field of the first-page response; it stays 0
     * until a page-1 response parses that far, so no further pages are requested before then.
     */
    private int altogetherPage;
    /**
     * Last page requested; paging requests page + 1 while page is below altogetherPage.
     */
    private int page = 1;


    public static DynamicMessageFragment newInstance() {
        return new DynamicMessageFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The steps run in this order because initData and setListener use the views and adapters
        // that initView creates.
        mView = inflater.inflate(R.layout.fragment_dynamic_message, container, false);
        initView();
        initData();
        setListener();
        return mView;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Reloads only when the stored "exit" flag is true and the stored type is "3", which is
        // the type onItemClick passes to the details screen. The flag is reset before reloading,
        // so one flag causes one reload.
        SharedPreferences preferences = getContext().getSharedPreferences("isDynamicDetails", Context.MODE_PRIVATE);
        boolean exit = preferences.getBoolean("exit", false);
        if (exit) {
            String type = preferences.getString("type", "");
            if ("3".equals(type)) {
                SharedPreferences.Editor edit = preferences.edit();
                edit.putBoolean("exit", false);
                edit.apply();
                initData();
            }
        }
    }

    private void initView() {
        //初始化布局
        mSwipe = (VerticalSwipeRefreshLayout) mView.findViewById(R.id.srl_dynamic_message_swipe);
        mListView = (ListView) mView.findViewById(R.id.lv_dynamic_message_listView);
        mNetLayout = (RelativeLayout) mView.findViewById(R.id.rl_dynamic_message_netLayout);
        mNet = (TextView) mView.findViewById(R.id.tv_dynamic_message_net);

        //初始化数据
        mHeadLists = new ArrayList<>();
        mParents = new ArrayList<>();
        mCommentHeadAdapter = new DynamicHeadAdapter(getContext());
        mDynamicAdapter = new DynamicAdapter(getContext());
        //设置ListView头部
        setHead();
        // setHead has already called addHeaderView, so the header is attached before the adapter
        // is set, as older Android versions require.
        mListView.setAdapter(mDynamicAdapter);
    }

    private void setHead() {
        mHeadView = LayoutInflater.from(getActivity()).inflate(R.layout.item_dynamic_item_head, null);
        mViewPager = (ViewPager) mHeadView.findViewById(R.id.vp_dynamic_item_viewpager);
        mRadioGroup = (RadioGroup) mHeadView.findViewById(R.id.rg_dynamic_radio);
        mViewPager.setAdapter(mCommentHeadAdapter);
        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                ((RadioButton) mRadioGroup.getChildAt(position % 3)).setChecked(true);
                // This passes the new position to the handler, which stores it and schedules the
                // next automatic move. Every change of page therefore keeps the carousel loop
                // running.
                imageHandler.sendMessage(Message.obtain(imageHandler, ImageHandler.IMAGE_PAGE, position, 0));
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                switch (state) {
                    case ViewPager.SCROLL_STATE_DRAGGING:// 手势滑动
                        // A drag cancels the pending automatic move and schedules nothing new, so
                        // the carousel stays still until a page is selected.
                        imageHandler.sendEmptyMessage(ImageHandler.IMAGE_PAUSE);
                        break;
                }
            }
        });
        // Starts the carousel: the first automatic move happens IMAGE_DURATION ms after the header
        // is built.
        imageHandler.sendEmptyMessageDelayed(ImageHandler.IMAGE_UPDATE, ImageHandler.IMAGE_DURATION);
        mListView.addHeaderView(mHeadView);
    }

    private void initData() {
        // Without a network no request is sent; the spinner is stopped and the retry layout is
        // shown, and its text view calls initData again.
        if (NetUtil.isNetAvailable(getContext())) {
            requestComment();
            mNetLayout.setVisibility(View.GONE);
        } else {
            ToastUtil.noNetAvailable();
            isRefresh();
            mNetLayout.setVisibility(View.VISIBLE);
        }
    }

    //下拉刷新
    @Override
    public void onRefresh() {
        page = 1;
        requestComment();

    }

    //判断刷新是否完成
    private void isRefresh() {
        // Stops the pull-to-refresh spinner only if it is showing, so this can be called from any
        // outcome.
        if (mSwipe.isRefreshing()) {
            mSwipe.setRefreshing(false);
        }
    }

    //数据请求
    private void requestComment() {
        // Each call replaces the list rather than appending and restarts paging, so it is used for
        // page 1 and refresh; further pages go through the scroll handler.
        page = 1;
        if (mParents != null) {
            mParents.clear();
            mHeadLists.clear();
            mDynamicAdapter.clear();
        }
        // page was just reset to 1, so this always asks for the first page.
        PostRequest postRequest = OkHttpUtils.post(NetConfig.DYNAMIC_MESSAGE)
                .params("page", page);
        postRequest.execute(new StringCallback() {
            @Override
            public void onSuccess(String s, Call call, Response response) {

                try {
                    // Parsing stops at the first missing key or bad value. Items parsed before
                    // that point stay shown, and altogetherPage, read last, keeps its old value.
                    JSONObject jsonObject = new JSONObject(s);
                    JSONArray beauty = jsonObject.getJSONArray("beauty");
                    for (int i = 0; i < beauty.length(); i++) {
                        JSONObject object = beauty.getJSONObject(i);
                        DynamicHeadItem item = new DynamicHeadItem();
                        item.parserJson(object);
                        mHeadLists.add(item);
                    }
                    mCommentHeadAdapter.addAll(mHeadLists);
                    mCommentHeadAdapter.notifyDataSetChanged();
                    JSONArray result = jsonObject.getJSONArray("result");
                    for (int i = 0; i < result.length(); i++) {
                        JSONObject object = result.getJSONObject(i);
                        MessageItem item = new MessageItem();
                        item.parserJson(object);
                        mParents.add(item);
                    }
                    mDynamicAdapter.addAll(mParents);
                    mDynamicAdapter.notifyDataSetChanged();
                    altogetherPage = jsonObject.getInt("countpage");
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // This runs after the try block, so a response that fails to parse still hides the
                // retry layout and ends the refresh.
                mNetLayout.setVisibility(View.GONE);
                isRefresh();

            }

            @Override
            public void onError(Call call, Response response, Exception e) {
                super.onError(call, response, e);
                ToastUtil.noNAR();
                // A failed request shows the retry layout so the user can start initData again.
                mNetLayout.setVisibility(View.VISIBLE);
                isRefresh();
            }
        });
    }

    private void setListener() {
        mNet.setOnClickListener(this);
        mSwipe.setOnRefreshListener(this);
        mListView.setOnScrollListener(this);
        mListView.setOnItemClickListener(this);

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // position 0 is the header view
        if (position < 1) {
            return;
        }
        Bundle bundle = new Bundle();
        // List positions count the header as row 0, so row n maps to mParents index n - 1.
        bundle.putString("id", String.valueOf(((MessageItem) mParents.get(position - 1)).getId()));
        bundle.putString("type", "3");
        JumpUtil.newInstance().jumpRight(getContext(), DynamicDetailsActivity.class, bundle);
    }

    @Override
    public void onClick(View v) {
        if (v != null) {
            switch (v.getId()) {
                case R.id.tv_dynamic_message_net:
                    initData();
                    break;
            }
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        //滑到底部自动加载新的数据
        if (view.getLastVisiblePosition() == (view.getCount() - 1) && scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
            // For example, with altogetherPage 3 and page 1, two scrolls to the bottom request
            // pages 2 and 3, and a third shows the end-of-list toast.
            if (page < altogetherPage) {
                // page is raised before the response arrives, so another idle scroll while this
                // request is in flight asks for the next page.
                page++;
                PostRequest postRequest = OkHttpUtils.post(NetConfig.DYNAMIC_MESSAGE)
                        .params("page", page);
                postRequest.execute(new StringCallback() {
                    @Override
                    public void onSuccess(String s, Call call, Response response) {
                        try {
                            JSONObject jsonObject = new JSONObject(s);
                            JSONArray result = jsonObject.getJSONArray("result");
                            for (int i = 0; i < result.length(); i++) {
                                JSONObject object = result.getJSONObject(i);
                                MessageItem item = new MessageItem();
                                item.parserJson(object);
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
            } else {
                ToastUtil.showShortToast("小叽咕也是有底线的！");
            }
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

    }


    // 轮播的Handler
    ImageHandler imageHandler = new ImageHandler(new WeakReference<>(this));

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops the carousel's pending messages so it stops advancing.
        imageHandler.removeCallbacksAndMessages(null);
    }

    /**
     * Static and holding the fragment only through a WeakReference, so queued messages do not keep
     * the fragment in memory. Messages that arrive after the fragment is collected are ignored.
     */
    static class ImageHandler extends Handler {
        private WeakReference<DynamicMessageFragment> mWeakReference;
        public static final int IMAGE_UPDATE = 0;
        public static final int IMAGE_PAUSE = 1;
        public static final int IMAGE_PAGE = 2;
        /**
         * Delay in milliseconds between automatic carousel moves.
         */
        public static final int IMAGE_DURATION = 3000;
        /**
         * Position of the carousel page; the first automatic move goes to 5001. Any page selection
         * overwrites it with the selected position.
         */
        private int currentPosition = 5000;

        public ImageHandler(WeakReference<DynamicMessageFragment> wk) {
            mWeakReference = wk;
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            DynamicMessageFragment fragment = mWeakReference.get();
            if (fragment != null) {
                // Each message first drops any queued move. After a manual swipe, the new
                // IMAGE_PAGE schedule therefore replaces the old timer instead of adding a second
                // one.
                if (fragment.imageHandler.hasMessages(IMAGE_UPDATE))
                    fragment.imageHandler.removeMessages(IMAGE_UPDATE);
                switch (msg.what) {
                    case IMAGE_UPDATE:// 跳页
                        ++currentPosition;
                        // setCurrentItem fires onPageSelected, which sends IMAGE_PAGE back to this
                        // handler. That message schedules the next update, which closes the loop.
                        fragment.mViewPager.setCurrentItem(currentPosition);
                        break;
                    case IMAGE_PAUSE:// 手势滑行
                        break;
                    case IMAGE_PAGE:// 被拖拽或点击
                        currentPosition = msg.arg1;
                        fragment.imageHandler.sendEmptyMessageDelayed(IMAGE_UPDATE, IMAGE_DURATION);
                        break;
                }
            }
        }
    }
}
