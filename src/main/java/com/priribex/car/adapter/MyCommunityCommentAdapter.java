/*
 * Shows the user's own posts in a RecyclerView, one row per MyCommunityEntity.ResultBean inflated
 * from item_my_community_1. Each bind URL-decodes the post text, shows a photo grid only when the
 * post has photos, and fills in the time and the two counts. It also makes the details area open
 * DynamicDetailsActivity with the post id and type "1". AddHeaderItem and AddFooterItem grow the
 * same backing list in place and redraw every row.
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
import com.priribex.car.entity.MyCommunityEntity;
import com.priribex.car.ui.Dynamic.DynamicDetailsActivity;
import com.priribex.car.utils.JumpUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;

public class MyCommunityCommentAdapter extends RecyclerView.Adapter<MyCommunityCommentAdapter.ViewHolder> {
    private final LayoutInflater mLayoutInflater;
    /**
     * The one-argument constructor starts this empty. The two-argument constructor stores the
     * caller's list reference, so the caller's later changes to that list appear after the next
     * notify.
     */
    private List<MyCommunityEntity.ResultBean> mPosts;
    private Context mContext;
    /**
     * Holds the last decoded content. It is shared by every bind and rewritten just before it is
     * shown.
     */
    private String mDecode;
    /**
     * Passed as the "type" extra to DynamicDetailsActivity.
     */
    String type = "1";

    public MyCommunityCommentAdapter(Context context) {
        mContext = context;
        mPosts = new ArrayList<MyCommunityEntity.ResultBean>();
        mLayoutInflater = LayoutInflater.from(mContext);
    }

    public MyCommunityCommentAdapter(Context context, List<MyCommunityEntity.ResultBean> posts) {
        mContext = context;
        mPosts = posts;
        mLayoutInflater = LayoutInflater.from(mContext);
    }

    @Override
    public int getItemCount() {
        // A null list reports zero rows instead of throwing.
        return mPosts != null ? mPosts.size() : 0;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(mLayoutInflater.inflate(R.layout.item_my_community_1, parent,
                false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        MyCommunityEntity.ResultBean resultBean = mPosts.get(position);
        MyCommunityEntity.ResultBean.ImgBean img = resultBean.getImg();
        // img and its photo list are dereferenced without checks, so each post must carry an img
        // whose photo list may be empty but not null.
        List<String> photo = img.getPhoto();
        int ne_give = resultBean.getNe_give();
        int ne_num = resultBean.getNe_num();
        String ne_content = resultBean.getNe_content();
        try {
            // Content arrives URL-encoded. For example, "a%20b+c" decodes to "a b c". UTF-8 is a
            // standard charset, so the catch is not reached in practice.
            mDecode = URLDecoder.decode(ne_content, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        String ne_cook = resultBean.getNe_cook();
        // Made a final String so the click listener can still read it after this bind returns.
        final String id = ""+resultBean.getNe_id();
        // Rows are recycled, so the grid must be hidden explicitly for a post without photos.
        // Otherwise the photos of the row's previous post would stay on screen.
        if (photo.size() == 0) {
            holder.mGridView.setVisibility(View.GONE);
        } else {
            holder.mGridView.setVisibility(View.VISIBLE);
            // A new grid adapter is built on every bind, filled with this post's photo URLs.
            DynamicGridAdapter adapter = new DynamicGridAdapter(mContext);
            adapter.addAll(photo);
            holder.mGridView.setAdapter(adapter);
        }

        holder.mTime.setText(ne_cook);
        holder.mContent.setText(mDecode);
        // Appending "" turns the int into text. Passing the int itself to setText would be read as
        // a string resource id.
        holder.mFabulous.setText(ne_give + "");
        holder.mComment.setText(ne_num + "");

        holder.mDetails.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                bundle.putString("id", id);
                bundle.putString("type", type);
                JumpUtil.newInstance().jumpRight(mContext, DynamicDetailsActivity.class, bundle);
            }
        });

    }

    @Override
    public int getItemViewType(int position) {
        return super.getItemViewType(position);
    }

    public void AddHeaderItem(List<MyCommunityEntity.ResultBean> items) {
        // Inserts the items at the top in their given order, then redraws the whole list rather
        // than only the inserted range.
        mPosts.addAll(0, items);
        notifyDataSetChanged();
    }

    public void AddFooterItem(List<MyCommunityEntity.ResultBean> items) {
        // Appends after the existing rows and redraws the whole list.
        mPosts.addAll(items);
        notifyDataSetChanged();
    }


    public class ViewHolder extends RecyclerView.ViewHolder {
        private GridView mGridView;
        private TextView mContent;
        private TextView mFabulous;
        private TextView mComment;
        private TextView mTime;
        private RelativeLayout mDetails;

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
}
