/*
 * Shows the user's own questions in a RecyclerView, one row per
 * MyCommunityQuestionEntity.ResultBean inflated from item_my_community_2. Each bind URL-decodes
 * the title and content and shows them with the time and two counts. It also makes the details
 * area open DynamicDetailsActivity with the question id and type "4". AddHeaderItem and
 * AddFooterItem insert into the same backing list and redraw every row.
 */
package com.priribex.car.adapter;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.priribex.car.R;
import com.priribex.car.entity.sql.MyCommunityQuestionEntity;
import com.priribex.car.ui.Dynamic.DynamicDetailsActivity;
import com.priribex.car.utils.JumpUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;

public class MyCommunityQuestionAdapter extends RecyclerView.Adapter<MyCommunityQuestionAdapter.ViewHolder> {
    private final LayoutInflater mLayoutInflater;
    /**
     * The one-argument constructor creates an empty list. The other constructor keeps the caller's
     * list reference.
     */
    private List<MyCommunityQuestionEntity.ResultBean> mLists;
    private Context mContext;
    /**
     * mTitles and mDecode hold the last decoded title and content. Both are shared across rows and
     * overwritten on each bind before use.
     */
    private String mTitles;
    private String mDecode;
    /**
     * Sent as the "type" extra when a row's details area is tapped.
     */
    String type = "4";

    public MyCommunityQuestionAdapter(Context context) {
        mContext = context;
        mLists = new ArrayList<MyCommunityQuestionEntity.ResultBean>();
        mLayoutInflater = LayoutInflater.from(mContext);
    }

    public MyCommunityQuestionAdapter(Context context, List<MyCommunityQuestionEntity.ResultBean> lists) {
        mContext = context;
        mLists = lists;
        mLayoutInflater = LayoutInflater.from(mContext);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(mLayoutInflater.inflate(R.layout.item_my_community_2, parent,
                false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        MyCommunityQuestionEntity.ResultBean resultBean = mLists.get(position);
        int pb_num = resultBean.getPb_num();
        int pb_give = resultBean.getPb_give();
        String pb_content = resultBean.getPb_content();
        String pb_cook = resultBean.getPb_cook();
        String pb_title = resultBean.getPb_title();
        // Kept final so the click listener can read it after the bind returns.
        final String id = ""+resultBean.getPb_id();
        try {
            // Both strings are URL-decoded as UTF-8, where "%20" and "+" become spaces. A
            // malformed escape throws IllegalArgumentException, which this catch does not handle.
            mTitles =URLDecoder.decode(pb_title,"UTF-8");
            mDecode = URLDecoder.decode(pb_content,"UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        holder.mTime.setText(pb_cook);
        // The count is turned into text first, because setText with an int would look up a string
        // resource.
        holder.mComment.setText(""+pb_num);
        holder.mQuestion.setText(mTitles);
        holder.mContent.setText(mDecode);
        // pb_give is shown in the mSee view.
        holder.mSee.setText(pb_give+"");
        // A new listener is set on every bind, replacing the one left over from the recycled row.
        holder.mDetails.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Bundle bundle = new Bundle();
                bundle.putString("id", id);
                bundle.putString("type", type);
                JumpUtil.newInstance().jumpRight(mContext, DynamicDetailsActivity.class,bundle);
            }
        });
    }

    @Override
    public int getItemCount() {
        // A null list gives zero rows.
        return mLists!=null? mLists.size() : 0;
    }

    @Override
    public int getItemViewType(int position) {
        return super.getItemViewType(position);
    }

    public void AddHeaderItem(List<MyCommunityQuestionEntity.ResultBean> items) {
        // New items go to the top in their given order, and all rows are redrawn.
        mLists.addAll(0, items);
        notifyDataSetChanged();
    }

    public void AddFooterItem(List<MyCommunityQuestionEntity.ResultBean> items) {
        // New items are appended after the existing rows, and all rows are redrawn.
        mLists.addAll(items);
        notifyDataSetChanged();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        private TextView mContent;
        private TextView mComment;
        private TextView mSee;
        private TextView mQuestion;
        private TextView mTime;
        private RelativeLayout mDetails;

        public ViewHolder(View itemView) {
            super(itemView);
            mContent = (TextView)itemView.findViewById(R.id.tv_my_community_item_2_issueContent);
            mComment = (TextView)itemView.findViewById(R.id.tv_my_community_item_2_comment);
            mSee = (TextView)itemView.findViewById(R.id.tv_my_community_item_2_see);
            mQuestion = (TextView)itemView.findViewById(R.id.tv_my_community_item_2_question);
            mTime = (TextView)itemView.findViewById(R.id.tv_my_community_item_2_time);
            mDetails = (RelativeLayout)itemView.findViewById(R.id.tv_my_community_item_2_details);
        }

    }
}
