/*
 * Shows friends in a ListView with a letter header above the first friend of each initial, taken
 * from the first character of the pinyin field. getView reuses a FriendViewHolder stored in the
 * row's tag. bindView then picks the letter or non-letter path from that first character. The
 * header decision compares only against the previous entry in the data, so friends group under one
 * header only when the data is ordered by pinyin.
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
import com.priribex.car.entity.sql.FriendEntity;
import com.priribex.car.utils.StringUtil;
import com.priribex.car.view.CircleImageView;

public class FriendAdapter extends SecondAdapter<FriendEntity> {

    public FriendAdapter(Context context) {
        super(context);
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {
        if (view == null) {
            view = getInflater().inflate(R.layout.item_friend_list, viewGroup, false);
        }
        // A freshly inflated row has no tag, so the holder is created once and found again each
        // time the row is recycled.
        FriendViewHolder friendViewHolder = (FriendViewHolder) view.getTag();
        if (friendViewHolder == null) {
            friendViewHolder = new FriendViewHolder(view);
            view.setTag(friendViewHolder);
        }
        friendViewHolder.bindView(position);
        return view;
    }

    public class FriendViewHolder {

        private final TextView mTitle;
        private final TextView mName;
        private final CircleImageView mIcon;

        public FriendViewHolder(View view) {
            mTitle = (TextView) view.findViewById(R.id.tv_friend_list_title);
            mName = (TextView) view.findViewById(R.id.tv_friend_list_name);
            mIcon = (CircleImageView) view.findViewById(R.id.civ_friend_list_icon);
        }

        public void bindView(int position) {
            // When the pinyin fails the StringUtil.isEmpty check, nothing on the row is set.
            if (!getData().isEmpty()) {
                FriendEntity friend = getData().get(position);
                String pinyin = friend.getPinyin();
                if (!StringUtil.isEmpty(pinyin)) {
                    // Only the first character decides both the branch and the header text, e.g.
                    // pinyin "zhang" gives "z".
                    String currentLetter = "" + pinyin.charAt(0);
                    boolean isLetter = StringUtil.isLetter(currentLetter);
                    if (isLetter) {
                        oneYesLetter(position, friend, currentLetter);
                    } else {
                        oneNoLetter(position, friend, currentLetter);
                    }
                }
            }
        }

        /**
         * The header shows at position 0 or when the previous friend's initial differs, e.g.
         * previous "li" and current "liu" both give "l", so no header. An empty previous pinyin
         * counts as another initial.
         */
        private void oneYesLetter(int position, FriendEntity friend, String currentLetter) {
            boolean needShowSortIndex = false;
            String indexStr = null;
            if (position == 0) {
                needShowSortIndex = true;
                indexStr = currentLetter;
            } else {
                String lastPinyin = getData().get(position - 1).getPinyin();
                String lastChar = StringUtil.isEmpty(lastPinyin) ? "" : ("" + lastPinyin.charAt(0));
                if (!TextUtils.equals(currentLetter, lastChar)) {
                    needShowSortIndex = true;
                    indexStr = currentLetter;
                }
            }
            mTitle.setVisibility(needShowSortIndex ? View.VISIBLE : View.GONE);
            mTitle.setText(indexStr);
            mName.setText(friend.getNickName());
            // The placeholder is the boy icon only when the sex field equals "男" and the girl icon
            // otherwise, and a failed load shows sex_icon_g. The image is scaled to 200x200 and
            // center-cropped for the round view.
            Picasso.with(FriendAdapter.this.getContext())
                    .load(friend.getImg())
                    .placeholder(friend.getSex().equals("男") ? R.drawable.sex_icon_boy : R.drawable.sex_icon_girl)
                    .error(R.drawable.sex_icon_g)
                    .resize(200, 200)
                    .centerCrop()
                    .into(mIcon);
        }

        /**
         * For an initial that is not a letter, the header shows "#" and is visible only at
         * position 0. This path binds the name field instead of the nickname and starts no icon
         * load.
         */
        private void oneNoLetter(int position, FriendEntity friend, String currentLetter) {
            boolean needShowSortIndex = false;
            String indexStr = null;
            if (position == 0) {
                needShowSortIndex = true;
                indexStr = currentLetter;
            }
            mTitle.setVisibility(needShowSortIndex ? View.VISIBLE : View.GONE);
            mTitle.setText("#");
            mName.setText(friend.getName());
        }
    }
}
