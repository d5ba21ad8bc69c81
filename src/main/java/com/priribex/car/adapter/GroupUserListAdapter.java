/*
 * Renders the members of a group as rows with a round avatar and a nickname, reusing a
 * GroupUserViewHolder stored in each row's tag. Picasso loads the avatars, resizes them to 200x200
 * and center-crops them, using sex_icon_g as both placeholder and error image.
 */
package com.priribex.car.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.priribex.car.R;
import com.priribex.car.base.SecondAdapter;
import com.priribex.car.entity.GroupUserEntity;
import com.priribex.car.view.CircleImageView;

public class GroupUserListAdapter extends SecondAdapter<GroupUserEntity> {

    public GroupUserListAdapter(Context context) {
        super(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = getInflater().inflate(R.layout.item_group_head, parent, false);
        }
        // The tag is null only on a newly inflated row, which receives its holder once.
        GroupUserViewHolder groupUserViewHolder = (GroupUserViewHolder) convertView.getTag();
        if (groupUserViewHolder == null) {
            groupUserViewHolder = new GroupUserViewHolder(convertView);
            convertView.setTag(groupUserViewHolder);
        }
        groupUserViewHolder.bindView(position);
        return convertView;
    }

    public class GroupUserViewHolder {

        private final CircleImageView mIcon;
        private final TextView mName;

        public GroupUserViewHolder(View convertView) {
            mIcon = (CircleImageView) convertView.findViewById(R.id.civ_riders_group_icon);
            mName = (TextView) convertView.findViewById(R.id.tv_riders_group_name);
        }

        public void bindView(int position) {
            GroupUserEntity groupUserEntity = getData().get(position);
            // A null icon starts no load, and the image view is left as it was.
            if (groupUserEntity.getIcon() != null) {
                Picasso.with(getContext())
                        .load(groupUserEntity.getIcon())
                        .placeholder(R.drawable.sex_icon_g)
                        .error(R.drawable.sex_icon_g)
                        .resize(200, 200)
                        .centerCrop()
                        .into(mIcon);
            }
            // The nickname is set on every bind, whether or not an icon exists.
            mName.setText(groupUserEntity.getNickName());
        }
    }

}
