/*
 * Lists the paragraphs of one news entry, each ContentItem showing an optional text block and an
 * optional image. The parent adapter's NewsViewHolder builds one per bind and fills it with that
 * entry's content items.
 */
package com.priribex.car.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.priribex.car.R;
import com.priribex.car.base.SecondAdapter;
import com.priribex.car.entity.json.DynamicDetailsMessage1Item;

public class DynamicDetailsNewsAdapter extends SecondAdapter<DynamicDetailsMessage1Item.ContentItem> {

    public DynamicDetailsNewsAdapter(Context context) {
        super(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Inflated without a parent, so the root layout's layout_ attributes are not turned into
        // layout params for the row.
        if (convertView == null) convertView = getInflater().inflate(R.layout.item_dynamic_details_news,null);

        NewsViewHolder viewHolder = (NewsViewHolder) convertView.getTag();

        if (viewHolder == null) {
            viewHolder = new NewsViewHolder(convertView);
            convertView.setTag(viewHolder);
        }

        viewHolder.bindView(position);

        return convertView;
    }

    public class NewsViewHolder {
        private final ImageView mImg;
        private final TextView mTxt;

        public NewsViewHolder(View itemView) {
            mTxt = (TextView) itemView.findViewById(R.id.tv_dynamic_details_news_txt);
            mImg = (ImageView) itemView.findViewById(R.id.iv_dynamic_details_news_img);
        }

        public void bindView(int position) {
            DynamicDetailsMessage1Item.ContentItem item = getData().get(position);

            if (!item.getTxt().isEmpty()) {
                // Non-empty text is prefixed with four tab characters as a paragraph indent; empty
                // text hides the view instead.
                mTxt.setText(String.format("\t\t\t\t%s", item.getTxt()));
                mTxt.setVisibility(View.VISIBLE);
            } else {
                mTxt.setVisibility(View.GONE);
            }

            // An image is requested only for a non-empty URL, showing the load drawable while
            // loading and on error; an empty URL hides the image view.
            if (!item.getImg().isEmpty()) {
                Picasso.with(getContext()).load(item.getImg()).error(R.drawable.load).placeholder(R.drawable.load).into(mImg);
                mImg.setVisibility(View.VISIBLE);
            } else {
                    mImg.setVisibility(View.GONE);
            }
        }
    }
}
