/*
 * Supplies the car-review tab's endpoints and row type to MyCommunityPostFragment, which drives
 * loading, paging and deletion. The subclass only builds the adapter, parses each page answer and
 * names the id that a delete sends.
 */
package com.priribex.car.fragment;

import android.support.v7.widget.RecyclerView;

import com.google.gson.Gson;
import com.priribex.car.adapter.MyCommunityCommentAdapter;
import com.priribex.car.entity.MyCommunityEntity;
import com.priribex.car.uri.NetConfig;

/**
 * My Community, tab "汽车点评": the user's own car reviews.
 */
public class MyCommunityCommentFragment extends MyCommunityPostFragment<MyCommunityEntity.ResultBean> {
    private MyCommunityCommentAdapter mAdapter;

    public MyCommunityCommentFragment() {
        // The list URL is posted with page and us_id; the delete URL gets the row id under
        // "ne_id".
        super(NetConfig.MY_CAR_REVIEWS, NetConfig.DELETE_CAR_REVIEWS, "ne_id");
    }

    public static MyCommunityCommentFragment newInstance() {
        return new MyCommunityCommentFragment();
    }

    @Override
    protected RecyclerView.Adapter<?> createAdapter() {
        // The base calls this from initView before its first getData, so mAdapter is set by the
        // time addPage runs.
        return mAdapter = new MyCommunityCommentAdapter(getContext(), mResult);
    }

    @Override
    protected int addPage(String json) {
        MyCommunityEntity entity = new Gson().fromJson(json, MyCommunityEntity.class);
        // The rows go to the adapter, and the returned countpage becomes the base's countpage,
        // which bounds scroll-to-end paging.
        mAdapter.AddFooterItem(entity.getResult());
        return entity.getCountpage();
    }

    @Override
    protected int idOf(MyCommunityEntity.ResultBean row) {
        return row.getNe_id();
    }
}
