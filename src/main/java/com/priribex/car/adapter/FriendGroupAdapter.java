/*
 * Lists car-group search results, each row showing the group icon, the name in 【】 brackets and the
 * member count. Tapping a row registers the group in the RongIM info cache, opens its group chat,
 * and stores chat type "0" on the logged-in user through UserDao. Each row reuses a
 * SearchViewHolder kept in its view tag, so findViewById runs once per inflated row.
 */
package com.priribex.car.adapter;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.priribex.car.R;
import com.priribex.car.base.SecondAdapter;
import com.priribex.car.db.UserDao;
import com.priribex.car.entity.sql.CarWarehouseEntity;
import com.priribex.car.entity.sql.UserEntity;
import com.priribex.car.view.CircleImageView;

import io.rong.imkit.RongIM;
import io.rong.imlib.model.Group;

public class FriendGroupAdapter extends SecondAdapter<CarWarehouseEntity> {

    public FriendGroupAdapter(Context context) {
        super(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = getInflater().inflate(R.layout.item_group_search, parent, false);
        }
        // The tag is null only on a newly inflated row, which gets its holder here exactly once.
        SearchViewHolder searchViewHolder = (SearchViewHolder) convertView.getTag();
        if (searchViewHolder == null) {
            searchViewHolder = new SearchViewHolder(convertView);
            convertView.setTag(searchViewHolder);
        }
        searchViewHolder.bindView(position);
        return convertView;
    }

    public class SearchViewHolder {

        private TextView mTitle;
        private TextView mPeoNum;
        private ImageView mType;
        private final LinearLayout mLayout;
        private final CircleImageView mIcon;

        public SearchViewHolder(View itemView) {
            mLayout = (LinearLayout) itemView.findViewById(R.id.ll_search_layout);
            mIcon = (CircleImageView) itemView.findViewById(R.id.civ_search_carIcon);
            mTitle = (TextView) itemView.findViewById(R.id.tv_search_title);
            mPeoNum = (TextView) itemView.findViewById(R.id.tv_search_people);
            mType = (ImageView) itemView.findViewById(R.id.iv_search_state);
        }

        public void bindView(int position) {
            final CarWarehouseEntity searchEntity = getData().get(position);
            // With a null icon no load is started: any earlier load is cancelled and the
            // placeholder is shown.
            if (searchEntity.getIcon() != null) {
                Picasso.with(getContext()).load(searchEntity.getIcon())
                        .placeholder(R.drawable.loading_car)
                        .error(R.drawable.error_car_icon)
                        .resize(200, 200)
                        .centerCrop()
                        .into(mIcon);
            } else {
                Picasso.with(getContext()).cancelRequest(mIcon);
                mIcon.setImageResource(R.drawable.loading_car);
            }
            mTitle.setText(String.format("【%s】", searchEntity.getName()));
            // The member count is formatted with %d, e.g. 12 gives " 12 人 ".
            mPeoNum.setText(String.format(" %d 人 ", searchEntity.getPerson()));
            // The state icon is hidden on every row of this list.
            mType.setVisibility(View.GONE);
            // A new listener is set on each bind, so a click always acts on the entity currently
            // bound to this recycled row.
            mLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The cache is refreshed before the chat starts, so the group's name and icon
                    // are in place when it opens. The group id is the entity's _id as a string,
                    // and a null icon becomes a null Uri.
                    RongIM.getInstance().refreshGroupInfoCache(new Group(String.valueOf(searchEntity.get_id()),
                            searchEntity.getName(), searchEntity.getIcon() == null ? null : Uri.parse(searchEntity.getIcon())));
                    RongIM.getInstance().startGroupChat(getContext(), String.valueOf(searchEntity.get_id()),
                            String.format("【%s】", searchEntity.getName()));
                    // Marks the logged-in user's chat type as "0" in the local database and closes
                    // the DAO right after the update. The transition call that follows casts the
                    // adapter's context to Activity, so the adapter must be built with an
                    // Activity.
                    UserDao userDao = new UserDao(getContext());
                    UserEntity userEntity = userDao.userLogin();
                    userEntity.setChat_type("0");
                    userDao.upDate(userEntity);
                    userDao.closeDB();
                    ((Activity) getContext()).overridePendingTransition(R.anim.out_to_left, R.anim.in_from_right);
                }
            });
        }
    }
}
