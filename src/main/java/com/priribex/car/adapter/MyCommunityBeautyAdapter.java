/*
 * Binds a RecyclerView of the user's own community posts. Each row shows the URL-decoded text, the
 * time, the like and comment counts, and a grid of photos. The post list is either created empty
 * or taken from the caller as given, and AddHeaderItem and AddFooterItem grow it at the front or
 * back before refreshing the whole list. Tapping a row's details area opens DynamicDetailsActivity
 * with the post id and the fixed type "2".
 */
package com.priribex.car.adapter;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.priribex.car.R;
import com.priribex.car.entity.sql.MyCommunityBeautyBean;
import com.priribex.car.ui.Dynamic.DynamicDetailsActivity;
import com.priribex.car.utils.JumpUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;

public class MyCommunityBeautyAdapter extends RecyclerView.Adapter<MyCommunityBeautyAdapter.ViewHolder> {
    /**
     * Sent as the "type" extra with every details jump from this adapter.
     */
    String type = "2";

    private Context mContext;
    private List<MyCommunityBeautyBean.ResultBean> mPosts;

    private final LayoutInflater mLayoutInflater;

    public MyCommunityBeautyAdapter(Context context) {
        this.mContext = context;

        mPosts = new ArrayList<>();
        mLayoutInflater = LayoutInflater.from(mContext);

    }

    public MyCommunityBeautyAdapter(Context context, List<MyCommunityBeautyBean.ResultBean> posts) {
        this.mContext = context;

        // The caller's list reference is kept, so the Add methods change that same list, and a
        // null here makes getItemCount return 0.
        this.mPosts = posts;
        mLayoutInflater = LayoutInflater.from(mContext);

    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        return new ViewHolder(mLayoutInflater.inflate(R.layout.item_my_community_1, parent, false));
    }

    /**
     * Shared by all binds; each bind overwrites it with the current post's decoded text before
     * setting it on the row.
     */
    private String mDecode;

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        MyCommunityBeautyBean.ResultBean resultBean = mPosts.get(position);
        MyCommunityBeautyBean.ResultBean.ImgBean img = resultBean.getImg();
        List<String> photo = img.getPhoto();
        final int be_give = resultBean.getBe_give();
        int be_num = resultBean.getBe_num();
        final String be_content = resultBean.getBe_content();

        try {
            // Decodes percent escapes and turns "+" into a space, e.g. "a%20b+c" gives "a b c".
            mDecode = URLDecoder.decode(be_content, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        String be_cook = resultBean.getBe_cook();
        // Turned into a String because the Bundle extra below is put as a string.
        final String id = resultBean.getBe_id() + "";

        if (photo.size() == 0) {
            holder.mGridView.setVisibility(View.GONE);
        } else {
            // recycled holders may have been hidden by an item without photos
            holder.mGridView.setVisibility(View.VISIBLE);
            // A new grid adapter is built on each bind from this post's photo URLs.
            DynamicGridAdapter dynamicCommAdapter = new DynamicGridAdapter(mContext);
            dynamicCommAdapter.addAll(photo);
            holder.mGridView.setAdapter(dynamicCommAdapter);

        }
        holder.mTime.setText(be_cook);
        holder.mContent.setText(mDecode);
        holder.mFabulous.setText(be_give + "");
        holder.mComment.setText(be_num + "");


        // The listener captures this post's id, so each recycled holder gets a fresh one on every
        // bind.
        holder.mDetails.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle data = new Bundle();
                data.putString("id", id);
                data.putString("type", type);
                JumpUtil.newInstance().jumpRight(mContext, DynamicDetailsActivity.class, data);
            }
        });
    }


    @Override
    public int getItemCount() {
        // Null can only come in through the two-argument constructor.
        return mPosts != null ? mPosts.size() : 0;
    }

    @Override
    public int getItemViewType(int position) {
        // Delegates to the base class, so all rows share one view type and one layout.
        return super.getItemViewType(position);
    }


    public class ViewHolder extends RecyclerView.ViewHolder {

        private TextView mFabulous;
        private TextView mComment;
        private TextView mTime;
        private TextView mContent;
        private RelativeLayout mDetails;
        private GridView mGridView;

        public ViewHolder(View itemView) {
            super(itemView);
            mGridView = (GridView) itemView.findViewById(R.id.gv_my_community_item_1_gridView);
            mContent = (TextView) itemView.findViewById(R.id.tv_my_community_item_1_content);

            mFabulous = (TextView) itemView.findViewById(R.id.tv_my_community_item_1_fabulous);
            mComment = (TextView) itemView.findViewById(R.id.tv_my_community_item_1_comment1);
            mTime = (TextView) itemView.findViewById(R.id.tv_my_community_item_1_time);

            mDetails = (RelativeLayout) itemView.findViewById(R.id.tv_my_community_item_1_details);

        }


    }


    // 用于在列表头部添加新数据
    public void AddHeaderItem(List<MyCommunityBeautyBean.ResultBean> items) {
        // Inserts the new items at index 0 in their own order, then refreshes every row, e.g.
        // [A,B] added to [C] gives [A,B,C].
        mPosts.addAll(0, items);
        notifyDataSetChanged();
    }

    // 用于添加更多的数据，加载更多
    public void AddFooterItem(List<MyCommunityBeautyBean.ResultBean> items) {
        // Appends after the existing posts, then refreshes every row.
        mPosts.addAll(items);
        notifyDataSetChanged();
    }
}
