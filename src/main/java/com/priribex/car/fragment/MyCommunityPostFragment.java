/*
 * Lists the signed-in user's posts of one kind from a paged server list, with subclasses supplying
 * the endpoints, the adapter, the page parsing and each row's id. onCreateView reads the user id,
 * builds the views and loads page 1. page and countpage track the last loaded page and the total.
 * Scrolling to the end asks for the next page, while pull-to-refresh and a successful delete
 * reload page 1, which first clears mResult. A long-press confirms, then posts the row's id under
 * the subclass's key.
 */
package com.priribex.car.fragment;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lzy.okhttputils.OkHttpUtils;
import com.lzy.okhttputils.callback.StringCallback;
import com.priribex.car.App;
import com.priribex.car.R;
import com.priribex.car.base.BaseFragment;
import com.priribex.car.uri.NetConfig;
import com.priribex.car.utils.NetUtil;
import com.priribex.car.utils.RecyclerItemClickListener;
import com.priribex.car.utils.ToastUtil;
import com.priribex.car.view.OrdinaryDialog;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Response;

/**
 * My Community's tabs of the user's own posts of one kind, page by page; pull to refresh, scroll to
 * the end for more, long-press a row to delete it.
 */
public abstract class MyCommunityPostFragment<T> extends BaseFragment implements RecyclerItemClickListener.OnItemClickListener, SwipeRefreshLayout.OnRefreshListener {
    private View mView;
    private RecyclerView mRv;
    private SwipeRefreshLayout mSwipe;
    private LinearLayoutManager mLManager;
    private RecyclerView.Adapter<?> mAdapter;
    /**
     * The rows in display order; long-press looks rows up here by adapter position, and a
     * successful page 1 empties it before the new rows are added.
     */
    protected final List<T> mResult = new ArrayList<>();
    private final String mListUrl;
    private final String mDeleteUrl;
    private final String mIdKey;
    private int mId;
    /**
     * page is the last page loaded successfully; countpage is the total from the last answer. Both
     * start at 1, so before any answer a scroll to the end shows the toast instead of loading.
     */
    private int page = 1;
    private int countpage = 1;

    protected MyCommunityPostFragment(String listUrl, String deleteUrl, String idKey) {
        mListUrl = listUrl;
        mDeleteUrl = deleteUrl;
        mIdKey = idKey;
    }

    /** The adapter over mResult. */
    protected abstract RecyclerView.Adapter<?> createAdapter();

    /** Appends the rows of one answer through the adapter and returns its page count. */
    protected abstract int addPage(String json);

    /** The id that the delete call sends for a row. */
    protected abstract int idOf(T row);

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.fragment_my_community_question, container, false);
        // Must be read before getData(1), which sends it as us_id.
        mId = App.getApp().getUserEntity().get_id();
        initView();
        getData(1);
        return mView;
    }

    private void initView() {
        mRv = mView.findViewById(R.id.my_community_question_recyclerView);
        mSwipe = mView.findViewById(R.id.my_community_question_swipe);
        mSwipe.setColorSchemeColors(Color.RED, Color.BLUE, Color.GREEN);
        mSwipe.setOnRefreshListener(this);
        mLManager = new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);
        mRv.setLayoutManager(mLManager);
        mRv.setItemAnimator(new DefaultItemAnimator());
        // Built before the first getData, so the subclass's adapter exists when addPage is called.
        mAdapter = createAdapter();
        mRv.setAdapter(mAdapter);
        mRv.addOnItemTouchListener(new RecyclerItemClickListener(getContext(), mRv, this));
        mRv.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                // Fires when scrolling stops with the last row visible. For example, with 10 items
                // the last index is 9, and 9 + 1 == 10; then page 1 of 3 loads page 2, and page 3
                // of 3 shows the toast.
                if (newState == RecyclerView.SCROLL_STATE_IDLE && mLManager.findLastVisibleItemPosition() + 1 == mAdapter.getItemCount()) {
                    if (page < countpage) {
                        getData(page + 1);
                    } else {
                        ToastUtil.showShortToast("小叽咕也是有底线的！");
                    }
                }
            }
        });
    }

    /**
     * Page 1 replaces the rows, a later page is appended to them.
     */
    private void getData(final int p) {
        // With no network, nothing is sent; the spinner is stopped so a pull-to-refresh does not
        // hang.
        if (!NetUtil.isNetAvailable(getContext())) {
            ToastUtil.noNetAvailable();
            mSwipe.setRefreshing(false);
            return;
        }
        OkHttpUtils.post(mListUrl)
                .params("page", p)
                .params("us_id", mId)
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(String s, Call call, Response response) {
                        mSwipe.setRefreshing(false);
                        // page changes only on success, so a failed page 2 leaves page at 1 and
                        // the next scroll to the end retries it.
                        page = p;
                        if (p == 1) {
                            // Clearing before addPage makes page 1 replace the rows, for refresh
                            // and after a delete.
                            mResult.clear();
                        }
                        countpage = addPage(s);
                    }

                    @Override
                    public void onError(Call call, Response response, Exception e) {
                        super.onError(call, response, e);
                        mSwipe.setRefreshing(false);
                        ToastUtil.noNAR();
                    }
                });
    }

    @Override
    public void onRefresh() {
        getData(1);
    }

    @Override
    public void onItemClick(View view, int position) {
        // the row's details link opens the post (the adapter's own click)
    }

    @Override
    public void onItemLongClick(View view, int position) {
        // The id is taken at long-press time, so the confirm sends the row that was pressed.
        final int id = idOf(mResult.get(position));
        final OrdinaryDialog dialog = OrdinaryDialog.newInstance(getContext()).setMessage1("确定删除此动态吗").showDialog();
        dialog.setYesOnclickListener(new OrdinaryDialog.onYesOnclickListener() {
            @Override
            public void onYesClick() {
                dialog.dismiss();
                OkHttpUtils.post(mDeleteUrl).params(mIdKey, id).execute(new StringCallback() {
                    @Override
                    public void onSuccess(String s, Call call, Response response) {
                        try {
                            JSONObject json = new JSONObject(s);
                            // msg is shown whatever the status; if the key is missing, the
                            // JSONException skips the reload.
                            ToastUtil.showShortToast(json.getString("msg"));
                            // Both checks must pass. The reload of page 1 then drops the deleted
                            // row and resets paging to the first page.
                            if (json.getBoolean("status") && json.getInt("code") == NetConfig.REQUEST_OK) {
                                getData(1);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onError(Call call, Response response, Exception e) {
                        super.onError(call, response, e);
                        ToastUtil.noNAR();
                    }
                });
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
