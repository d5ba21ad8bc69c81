/*
 * Shows the signed-in user's own community questions in a vertical list that supports
 * pull-to-refresh, loading more pages at the end of the list, and deleting an item with a long
 * press. onCreateView reads the user id, wires views and listeners, and calls getData. getData
 * posts page 1 to MY_PROBLEM and passes the result list to mHandler, which builds the adapter.
 * Refresh and post-delete reloads fetch page 1 again and rebuild the adapter. Load-more requests
 * the next page and appends its items through the adapter. The page counter, mResult, mAdapter and
 * mLManager are shared by all these callbacks.
 */
package com.priribex.car.fragment;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.gson.Gson;
import com.lzy.okhttputils.OkHttpUtils;
import com.lzy.okhttputils.callback.StringCallback;
import com.priribex.car.App;
import com.priribex.car.R;
import com.priribex.car.adapter.MyCommunityQuestionAdapter;
import com.priribex.car.base.BaseFragment;
import com.priribex.car.entity.sql.MyCommunityQuestionEntity;
import com.priribex.car.uri.NetConfig;
import com.priribex.car.utils.L;
import com.priribex.car.utils.NetUtil;
import com.priribex.car.utils.RecyclerItemClickListener;
import com.priribex.car.utils.ToastUtil;
import com.priribex.car.view.OrdinaryDialog;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class MyCommunityQuestionFragment extends BaseFragment implements RecyclerItemClickListener.OnItemClickListener, SwipeRefreshLayout.OnRefreshListener {
    private View mView;
    private RecyclerView mRv;
    private SwipeRefreshLayout mSwipe;
    /**
     * User id sent as us_id with every list request; read once in onCreateView.
     */
    private int mId;
    private LinearLayoutManager mLManager;
    private MyCommunityQuestionAdapter mAdapter;
    /**
     * Backing list handed to the adapter on full loads. It is replaced on first load and after a
     * delete, and cleared and refilled on refresh. onItemLongClick indexes it by the clicked
     * position.
     */
    private ArrayList<MyCommunityQuestionEntity.ResultBean> mResult = new ArrayList<>();
    /**
     * One-based number of the last requested page. Load-more increments it before its request and
     * decrements it on error. Refresh and a successful post-delete reload reset it to 1.
     */
    private int page = 1;

    public static MyCommunityQuestionFragment newInstance() {
        return new MyCommunityQuestionFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.fragment_my_community_question, container, false);
        mId = App.getApp().getUserEntity().get_id();
        initView();
        setListener();
        getData();
        return mView;
    }

    /**
     * Builds a fresh adapter and layout manager on each call, replacing the previous ones. The
     * scroll listener reads mAdapter and mLManager, so it relies on this having run once.
     */
    private void creatAdapter(List<MyCommunityQuestionEntity.ResultBean> result) {
        mRv.setHasFixedSize(true);
        mAdapter = new MyCommunityQuestionAdapter(getContext(), result);
        mLManager = new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);
        mRv.setLayoutManager(mLManager);
        mRv.setItemAnimator(new DefaultItemAnimator());
        mRv.setAdapter(mAdapter);
    }

    private void initView() {
        mRv = mView.findViewById(R.id.my_community_question_recyclerView);
        mSwipe = mView.findViewById(R.id.my_community_question_swipe);
        mSwipe.setColorSchemeColors(Color.RED, Color.BLUE, Color.GREEN);
        // Routes taps and long presses on rows to this fragment's onItemClick and onItemLongClick.
        mRv.addOnItemTouchListener(new RecyclerItemClickListener(getContext(), mRv, this));
    }

    private void setListener() {
        mSwipe.setOnRefreshListener(this);
        mRv.setOnScrollListener(new RecyclerView.OnScrollListener() {
            // Position of the last visible row, refreshed by onScrolled and read when scrolling
            // stops.
            int lastVisibleItem;

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Loads more only when scrolling has settled and the last row is visible. For
                // example, with 10 items and last visible index 9, 9 + 1 == 10 triggers it.
                if (newState == RecyclerView.SCROLL_STATE_IDLE && lastVisibleItem + 1 == mAdapter.getItemCount()) {
                    final Handler handler = new Handler();
                    // Waits one second before requesting the next page.
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // Stops any pull-to-refresh spinner before the page request starts.
                            mSwipe.setRefreshing(false);
                            // Pre-increment sends the next page, so after page 1 the request asks
                            // for 2 and page keeps that value.
                            OkHttpUtils.post(NetConfig.MY_PROBLEM).tag(this).
                                    params("page", ++page)
                                    .params("us_id", mId)
                                    .execute(new StringCallback() {
                                        @Override
                                        public void onSuccess(String s, Call call, Response response) {
                                            Gson gson = new Gson();
                                            MyCommunityQuestionEntity myCommunityQuestionEntity = gson.fromJson(s, MyCommunityQuestionEntity.class);
                                            int countpage = myCommunityQuestionEntity.getCountpage();
                                            // Past the server's page count it shows the
                                            // end-of-list toast, yet the returned items are still
                                            // appended. For example, with countpage 3, requesting
                                            // page 4 gives the toast.
                                            if (page > countpage) {
                                                ToastUtil.showShortToast("小叽咕也是有底线的！");
                                            }
                                            List<MyCommunityQuestionEntity.ResultBean> resultBeen = myCommunityQuestionEntity.getResult();
                                            mAdapter.AddFooterItem(resultBeen);
                                            isRefresh();
                                        }

                                        @Override
                                        public void onError(Call call, Response response, Exception e) {
                                            super.onError(call, response, e);
                                            // Rolls the counter back so the next scroll to the
                                            // bottom asks for the same page again.
                                            page--;
                                            ToastUtil.noNAR();
                                            isRefresh();
                                        }
                                    });
                        }
                    }, 1000);
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                lastVisibleItem = mLManager.findLastVisibleItemPosition();
            }
        });
    }

    private void getData() {
        // Without network only a toast is shown and no request is made, so the list stays empty
        // until a refresh succeeds.
        if (NetUtil.isNetAvailable(getContext())) {
            OkHttpUtils.post(NetConfig.MY_PROBLEM).tag(this)
                    .params("page", page)
                    .params("us_id", mId)
                    .execute(new StringCallback() {
                        @Override
                        public void onSuccess(String s, Call call, Response response) {
                            Gson gson = new Gson();
                            MyCommunityQuestionEntity myCommunityQuestionEntity = gson.fromJson(s, MyCommunityQuestionEntity.class);
                            L.e("!!!!!!!" + myCommunityQuestionEntity);
                            List<MyCommunityQuestionEntity.ResultBean> result = myCommunityQuestionEntity.getResult();

                            int countpage = myCommunityQuestionEntity.getCountpage();

                            // The result goes to mHandler as message 211, whose handler builds the
                            // adapter from msg.obj.
                            Message msg = new Message();
                            msg.what = 211;
                            msg.obj = result;
                            msg.arg1 = countpage;
                            mHandler.sendMessage(msg);
                        }

                        @Override
                        public void onError(Call call, Response response, Exception e) {
                            super.onError(call, response, e);
                            ToastUtil.noNAR();
                            // stops the spinner of a pull made before this first answer came
                            if (mSwipe != null && mSwipe.isRefreshing()) {
                                mSwipe.setRefreshing(false);
                            }
                        }
                    });
        } else {
            ToastUtil.showShortToast("网络不可用");
        }
    }

    /**
     * Created with the fragment, so on the main thread its looper runs handleMessage there. Only
     * message 211 is handled: it replaces mResult with the received list, cast to ArrayList, and
     * builds the adapter.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 211) {
                mResult = (ArrayList<MyCommunityQuestionEntity.ResultBean>) msg.obj;
                creatAdapter(mResult);
            }
        }
    };

    /**
     * Stops the spinner only if it is running; shared by the refresh and load-more callbacks.
     */
    private void isRefresh() {
        if (mSwipe.isRefreshing()) {
            mSwipe.setRefreshing(false);
        }
    }

    @Override
    public void onRefresh() {
        OkHttpUtils.post(NetConfig.MY_PROBLEM).tag(this)
                .params("page", 1)
                .params("us_id", mId)
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(String s, Call call, Response response) {
                        Gson gson = new Gson();
                        MyCommunityQuestionEntity myCommunityQuestionEntity = gson.fromJson(s, MyCommunityQuestionEntity.class);

                        List<MyCommunityQuestionEntity.ResultBean> result = myCommunityQuestionEntity.getResult();
                        // Clears and refills mResult in place, then rebuilds the adapter and
                        // resets page so the next load-more asks for page 2.
                        if (mResult != null) {
                            mResult.clear();
                        }
                        page = 1;
                        mResult.addAll(result);
                        creatAdapter(mResult);
                        isRefresh();
                    }

                    @Override
                    public void onError(Call call, Response response, Exception e) {
                        super.onError(call, response, e);
                        ToastUtil.noNAR();
                        // On failure only the spinner stops; the old list and page are kept.
                        isRefresh();
                    }
                });
    }

    @Override
    public void onItemClick(View view, int position) {
    }

    @Override
    public void onItemLongClick(View view, int position) {
        L.e(mResult.toString());
        // Captures the question id now, so the confirm callback deletes the row that was
        // long-pressed.
        final int pb_id = mResult.get(position).getPb_id();
        L.e("ccccccccc" + position);
        L.e("cccc" + pb_id);
        final OrdinaryDialog dialog = OrdinaryDialog.newInstance(getContext()).setMessage1("确定删除此动态吗").showDialog();
        dialog.setYesOnclickListener(new OrdinaryDialog.onYesOnclickListener() {
            @Override
            public void onYesClick() {
                if (mResult != null) {
                    // The delete request carries only pb_id. The dialog is dismissed right after
                    // the request is sent, without waiting for its answer.
                    OkHttpUtils.post(NetConfig.DELETE_MY_PROBLEM).tag(this).params("pb_id", pb_id).execute(new StringCallback() {
                        @Override
                        public void onSuccess(String s, Call call, Response response) {
                            try {
                                JSONObject json = new JSONObject(s);
                                String msg = json.getString("msg");
                                int code = json.getInt("code");
                                boolean status = json.getBoolean("status");
                                // Only a response with status true and code 200 triggers a reload;
                                // other answers show nothing.
                                if (status) {
                                    switch (code) {
                                        case 200:
                                            // Reloads page 1 after a delete, sending the page as
                                            // the string "1". Its result replaces mResult, resets
                                            // page and rebuilds the adapter.
                                            OkHttpUtils.post(NetConfig.MY_PROBLEM).tag(this)
                                                    .params("page", "1")
                                                    .params("us_id", mId)
                                                    .execute(new StringCallback() {
                                                        @Override
                                                        public void onSuccess(String s, Call call, Response response) {

                                                            Gson gson = new Gson();
                                                            MyCommunityQuestionEntity myCommunityEntity = gson.fromJson(s, MyCommunityQuestionEntity.class);
                                                            ArrayList<MyCommunityQuestionEntity.ResultBean> result = myCommunityEntity.getResult();
                                                            mResult = result;
                                                            page = 1;
                                                            creatAdapter(result);
                                                        }

                                                        @Override
                                                        public void onError(Call call, Response response, Exception e) {
                                                            super.onError(call, response, e);
                                                            ToastUtil.noNAR();
                                                        }
                                                    });
                                            // Shows the server's msg as soon as the reload has
                                            // been sent, before it returns.
                                            ToastUtil.showShortToast(msg);
                                            break;
                                    }
                                }
                            } catch (JSONException e) {
                                // An unparsable delete response is only printed; the list is left
                                // as it was.
                                e.printStackTrace();
                            }
                        }
                    });
                    dialog.dismiss();
                }
            }
        });
        dialog.setNoOnclickListener(new OrdinaryDialog.onNoOnclickListener() {
            @Override
            public void onNoClick() {
                dialog.dismiss();
            }
        });
    }
}
