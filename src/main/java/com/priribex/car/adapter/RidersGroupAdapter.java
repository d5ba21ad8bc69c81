/*
 * Lists car brands in a ListView with alphabetical section headers, built on SecondAdapter's data
 * list and inflater. getView reuses convertView and keeps a GroupViewHolder in its tag. bindView
 * then chooses a letter or non-letter path from the first character of each brand's pinyin. A
 * header appears only where the initial differs from the previous row's, so sections group
 * correctly only when the data is ordered by pinyin.
 */
package com.priribex.car.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.priribex.car.R;
import com.priribex.car.base.SecondAdapter;
import com.priribex.car.entity.sql.CarBrandEntity;
import com.priribex.car.utils.StringUtil;
import com.priribex.car.view.CircleImageView;

/**
 * 文件描述：车友群分组的适配器
 */

public class RidersGroupAdapter extends SecondAdapter<CarBrandEntity> {
    public RidersGroupAdapter(Context context) {
        super(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null)
            convertView = getInflater().inflate(R.layout.item_friend_list, parent, false);
        // The holder is cached in the view's tag, so the view lookups and icon styling run once
        // per inflated view.
        GroupViewHolder viewHolder = (GroupViewHolder) convertView.getTag();
        if (viewHolder == null) {
            viewHolder = new GroupViewHolder(convertView);
            convertView.setTag(viewHolder);
        }
        viewHolder.bindView(position);
        return convertView;
    }

    public class GroupViewHolder{
        private final TextView mTitle;
        private final TextView mName;
        private final CircleImageView mIcon;

        public GroupViewHolder(View itemView) {
            mTitle = (TextView)itemView.findViewById(R.id.tv_friend_list_title);
            mName = (TextView)itemView.findViewById(R.id.tv_friend_list_name);
            mIcon = (CircleImageView)itemView.findViewById(R.id.civ_friend_list_icon);
            // The border and fill use the same gray, giving each icon a one-pixel gray ring.
            mIcon.setBorderWidth(1);
            mIcon.setBorderColor(getContext().getResources().getColor(R.color.gray_1));
            mIcon.setFillColor(getContext().getResources().getColor(R.color.gray_1));
            mIcon.setBorderOverlay(false);
        }
        public void bindView(int position){
            // Guards against binding when the data list is empty.
            if (!getData().isEmpty()) {
                CarBrandEntity brandEntity = getData().get(position);
                String pinyin = brandEntity.getPinyin();
                // A brand with empty pinyin binds nothing.
                if (!StringUtil.isEmpty(pinyin)) {
                    // The first character of the pinyin, as a one-character string, decides both
                    // the path and the header text.
                    String currentLetter = pinyin.charAt(0) + "";
                    boolean letter = StringUtil.isLetter(currentLetter);
                    if (letter) {
                        oneYesLetter(position, brandEntity, currentLetter);
                    } else {
                        oneNoLetter(position, brandEntity, currentLetter);
                    }
                }
            }
        }

        private void oneYesLetter(int position, CarBrandEntity summary, String currentLetter) {
            String indexStr = null;
            // The first row always starts a section. Later rows compare with the previous row's
            // initial. For example, "aodi" after "alfa" hides the header, while "baoma" after
            // "aodi" shows "b". The comparison is case-sensitive, so "a" and "A" start separate
            // sections.
            if(position == 0){
                indexStr = currentLetter;
            }else{
                String prePinyin = getData().get(position - 1).getPinyin();
                // A previous row with empty pinyin counts as "", so the current row always shows
                // its header.
                String preLetter = StringUtil.isEmpty(prePinyin) ? "" : prePinyin.charAt(0) + "";
                if(!TextUtils.equals(currentLetter, preLetter)){
                    indexStr = currentLetter;
                }
            }
            // The visibility is set on every bind, because a recycled view may carry the previous
            // row's header.
            mTitle.setVisibility(indexStr == null? View.GONE : View.VISIBLE);
            mTitle.setText(indexStr);
            mName.setText(summary.getName());
            // Loads the brand icon at 200 by 200 with center crop. The loading drawable shows
            // meanwhile, and the error drawable shows if the load fails.
            Picasso.with(getContext())
                    .load(summary.getCarIcon())
                    .placeholder(R.drawable.loading_car)
                    .error(R.drawable.error_car_icon)
                    .resize(200,200)
                    .centerCrop()
                    .into(mIcon);
        }
        private void oneNoLetter(int position, CarBrandEntity summary, String currentLetter) {
            String indexStr = null;
            if(position == 0){
                indexStr = currentLetter;
            }
            // In the non-letter path the header always reads "#", but it is visible only on the
            // first row.
            mTitle.setVisibility(indexStr == null? View.GONE : View.VISIBLE);
            mTitle.setText("#");
            mName.setText(summary.getName());
        }
    }
}
