/*
 * Supplies the beauty-post tab's endpoints and row type to MyCommunityPostFragment, which drives
 * loading, paging and deletion. The subclass only builds the adapter, parses each page answer and
 * names the id that a delete sends.
 */
package com.priribex.car.fragment;

import android.support.v7.widget.RecyclerView;

import com.google.gson.Gson;
import com.priribex.car.adapter.MyCommunityBeautyAdapter;
import com.priribex.car.entity.sql.MyCommunityBeautyBean;
import com.priribex.car.uri.NetConfig;

/**
 * My Community, tab "香车美女": the user's own beauty posts.
 */
public class MyCommunityBeautyFragment extends MyCommunityPostFragment<MyCommunityBeautyBean.ResultBean> {
    private MyCommunityBeautyAdapter mAdapter;

    public MyCommunityBeautyFragment() {
        // The list URL is posted with page and us_id; the delete URL gets the row id under
        // "be_id".
        super(NetConfig.MY_BEAUTY, NetConfig.DELETE_BEAUTY, "be_id");
    }

    public static MyCommunityBeautyFragment newInstance() {
        return new MyCommunityBeautyFragment();
    }

    @Override
    protected RecyclerView.Adapter<?> createAdapter() {
        // The base calls this from initView before its first getData, so mAdapter is set by the
        // time addPage runs.
        return mAdapter = new MyCommunityBeautyAdapter(getContext(), mResult);
    }

    @Override
    protected int addPage(String json) {
        MyCommunityBeautyBean entity = new Gson().fromJson(json, MyCommunityBeautyBean.class);
        // The rows go to the adapter, and the returned countpage becomes the base's countpage,
        // which bounds scroll-to-end paging.
        mAdapter.AddFooterItem(entity.getResult());
        return entity.getCountpage();
    }

    @Override
    protected int idOf(MyCommunityBeautyBean.ResultBean row) {
        return row.getBe_id();
    }
}
