/*
 * Lists people from a FriendsPeopleBean result in a RecyclerView, each with an avatar, sex icon,
 * age, signature and nickname. Clicking a row opens the personal page when the row is the
 * logged-in user. For anyone else it builds a Bundle with the person's id and type "2", and reads
 * the local friend table through FriendDao. The person then opens in the friend-data screen if the
 * id is among saved friends, otherwise in the non-friend screen. addAll and clear replace or empty
 * the backing list and refresh the whole view.
 */
package com.priribex.car.adapter;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.priribex.car.App;
import com.priribex.car.R;
import com.priribex.car.db.FriendDao;
import com.priribex.car.entity.FriendsPeopleBean;
import com.priribex.car.entity.sql.FriendEntity;
import com.priribex.car.ui.chat.LobbyFriendDataActivity;
import com.priribex.car.ui.chat.LobbyNoFriendDataActivity;
import com.priribex.car.ui.personal.PersonalActivity;
import com.priribex.car.utils.JumpUtil;
import com.priribex.car.utils.StringUtil;

import java.util.ArrayList;
import java.util.List;

public class AddPeopleFriendAdapter extends RecyclerView.Adapter<AddPeopleFriendAdapter.ViewHolder> {

    private final LayoutInflater mLayoutInflater;
    private Context mContext;
    private List<FriendsPeopleBean.ResultBean> mPeople;


    /**
     * Keeps a reference to the caller's list instead of copying it, so addAll and clear also
     * change that list.
     */
    public AddPeopleFriendAdapter(Context context, List<FriendsPeopleBean.ResultBean> people) {
        mContext = context;
        mPeople = people;
        mLayoutInflater = LayoutInflater.from(mContext);
    }

    /**
     * Starts with an empty list so addAll can be called before any data arrives.
     */
    public AddPeopleFriendAdapter(Context context) {
        mContext = context;
        mPeople = new ArrayList<>();
        mLayoutInflater = LayoutInflater.from(mContext);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        return new ViewHolder(mLayoutInflater.inflate(R.layout.item_people_friends, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        FriendsPeopleBean.ResultBean resultBean = mPeople.get(position);

        String us_nickname = resultBean.getUs_nickname();
        final String us_autograph = resultBean.getUs_autograph();
        // Only the exact value "男" selects the sex_b icon; every other value shows sex_g.
        final Boolean male = resultBean.getUs_sex().equals("男");
        holder.mGender.setImageResource(male ? R.drawable.sex_b : R.drawable.sex_g);
        Picasso.with(mContext)
                .load(resultBean.getUs_img())
                .placeholder(R.drawable.sex_icon_g)
                .error(R.drawable.sex_icon_g)
                .resize(200, 200)
                .centerCrop()
                .into(holder.mHeadPortrait);

        holder.mAge.setText(StringUtil.getAge(resultBean.getUs_birthday()));

        holder.mAutograph.setText(us_autograph);
        holder.mNickname.setText(us_nickname.toString());

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both ids are compared as text, so a numeric user id 42 and a login id 42 both
                // become "42" and match regardless of their numeric types.
                if (String.valueOf(mPeople.get(position).getUs_id()).equals(App.getApp().getUserEntity().get_id() + "")) {
                    JumpUtil.newInstance().jumpRight(mContext, PersonalActivity.class);
                } else {
                    Bundle bundle = new Bundle();
                    bundle.putString("id", String.valueOf(mPeople.get(position).getUs_id()));
                    bundle.putString("type", "2");

                    // The friend table is opened on every click and closed only after the jump has
                    // been started.
                    FriendDao friendDao = new FriendDao(mContext);
                    List<FriendEntity> friendEntities = friendDao.find();
                    // Collects the saved friends' ids as Integers so the clicked person's id,
                    // parsed to an Integer below, can be matched with contains.
                    List<Integer> ids = new ArrayList<>();
                    if (!friendEntities.isEmpty()) {
                        for (int i = 0; i < friendEntities.size(); i++) {
                            ids.add(friendEntities.get(i).get_id());
                        }
                    }
                    // A person whose id is in the local friend list opens LobbyFriendDataActivity;
                    // anyone else opens LobbyNoFriendDataActivity, and both receive the same
                    // bundle.
                    JumpUtil.newInstance().jumpRight(mContext,
                            ids.contains(Integer.parseInt(String.valueOf(mPeople.get(position).getUs_id())))
                                    ? LobbyFriendDataActivity.class
                                    : LobbyNoFriendDataActivity.class, bundle);
                    friendDao.closeDB();
                }
            }
        });
    }


    @Override
    public int getItemCount() {
        // Returns 0 when the list is null, which can happen only through the first constructor.
        return mPeople != null ? mPeople.size() : 0;
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        private ImageView mHeadPortrait;
        private TextView mNickname;//昵称
        private TextView mAge;//年龄
        private ImageView mGender;
        private TextView mAutograph;//个人签名
        private LinearLayout mDetails;//详细信息

        public ViewHolder(View itemView) {
            super(itemView);
            mHeadPortrait = (ImageView) itemView.findViewById(R.id.Friends_HeadPortrait);
            mNickname = (TextView) itemView.findViewById(R.id.Friends_nickname);
            mAge = (TextView) itemView.findViewById(R.id.Friends_age);
            mGender = (ImageView) itemView.findViewById(R.id.Friends_gender);
            mAutograph = (TextView) itemView.findViewById(R.id.Friends_autograph);
            mDetails = (LinearLayout) itemView.findViewById(R.id.Friends_details);
        }
    }

    /**
     * Replaces the current contents instead of appending, then redraws every row.
     */
    public void addAll(List<FriendsPeopleBean.ResultBean> friend) {
        mPeople.clear();
        mPeople.addAll(friend);
        notifyDataSetChanged();
    }

    /**
     * Empties the shared list and redraws, leaving an empty RecyclerView.
     */
    public void clear() {
        mPeople.clear();
        notifyDataSetChanged();
    }


}
