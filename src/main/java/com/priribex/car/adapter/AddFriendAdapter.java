/*
 * Shows pending friend requests as rows in a DrawerListView and lets the user delete or accept
 * each one through server calls. getView reuses the row view and its MessageViewHolder, binds the
 * AddFriendEntity at that position, and wires the delete button to del_friend. del_friend posts a
 * delete flag chosen by which side of the request the current user is on, then drops the row once
 * the server answers. Inside the holder, the type label is clickable only while it reads "同意". A
 * click opens a NotesDialog for a nickname and posts the acceptance; on success the row's type
 * changes and the list refreshes.
 */
package com.priribex.car.adapter;

import android.app.ProgressDialog;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.lzy.okhttputils.OkHttpUtils;
import com.lzy.okhttputils.callback.StringCallback;
import com.squareup.picasso.Picasso;
import com.priribex.car.App;
import com.priribex.car.R;
import com.priribex.car.base.SecondAdapter;
import com.priribex.car.entity.sql.AddFriendEntity;
import com.priribex.car.uri.NetConfig;
import com.priribex.car.utils.NetUtil;
import com.priribex.car.utils.StringUtil;
import com.priribex.car.utils.ToastUtil;
import com.priribex.car.view.CircleImageView;
import com.priribex.car.view.DrawerListView;
import com.priribex.car.view.NotesDialog;

import java.util.List;

import okhttp3.Call;
import okhttp3.Response;

public class AddFriendAdapter extends SecondAdapter {

    /**
     * Set from the constructor's view with a cast, so a view that is not a DrawerListView makes
     * the constructor throw ClassCastException; it is used only to reset the list's drawer state
     * after a delete succeeds.
     */
    private DrawerListView mListView;

    public AddFriendAdapter(Context context, View view) {
        super(context);
        mListView = (DrawerListView) view;
    }


    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // Inflation happens only when there is no recycled row, and the holder is stored in the
        // view's tag so later binds of the same view skip the findViewById lookups.
        if (convertView == null) {
            convertView = getInflater().inflate(R.layout.item_friend_inform, parent, false);
        }
        MessageViewHolder messageViewHolder = (MessageViewHolder) convertView.getTag();
        if (messageViewHolder == null) {
            messageViewHolder = new MessageViewHolder(convertView);
            convertView.setTag(messageViewHolder);
        }
        messageViewHolder.bindView(getData(), position);

        // The click listener is set again on every bind so that the captured position matches the
        // row currently shown in this recycled view.
        TextView deleteView = (TextView) convertView.findViewById(R.id.tv_friend_add_new_delete);
        deleteView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                del_friend(position);
            }
        });

        return convertView;
    }

    /**
     * 删除好友请求
     */
    private void del_friend(final int position) {
        AddFriendEntity addFriendEntity = (AddFriendEntity) getData().get(position);
        // The key names which party deletes the request: au_del1 when the current user's id equals
        // getId1(), otherwise au_del2; either is sent with value 1.
        String delKey = "";
        if (addFriendEntity.getId1() == App.getApp().getUserEntity().get_id()){
            delKey = "au_del1";
        }else {
            delKey = "au_del2";
        }
        // The blocking progress dialog is shown before the request and dismissed in both
        // callbacks, so it closes whether the delete succeeds or fails.
        final ProgressDialog dialog = ProgressDialog.show(getContext(), null, "正在删除...");
        OkHttpUtils.post(NetConfig.QUERY_FRIEND_DEL)
                .params("au_id", addFriendEntity.get_id())
                .params(delKey, 1)
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(String s, Call call, Response response) {
                        // The row is removed only after the server responds, then the adapter is
                        // notified and the swiped list item is returned to its normal state.
                        getData().remove(position);
                        AddFriendAdapter.this.notifyDataSetChanged();
                        mListView.turnToNormal();
                        dialog.dismiss();
                    }

                    @Override
                    public void onError(Call call, Response response, Exception e) {
                        super.onError(call, response, e);
                        // On failure the data is left unchanged and only a toast is shown.
                        ToastUtil.noNAR();
                        dialog.dismiss();
                    }
                });
    }

    /**
     * Caches the row's child views once per convertView and fills them from one AddFriendEntity.
     */
    public class MessageViewHolder {

        private TextView mName;
        private TextView mType;
        private TextView mAge;
        private CircleImageView mIcon;
        private ImageView mSex;
        private final TextView mNote;

        public MessageViewHolder(View itemView) {
            mName = (TextView) itemView.findViewById(R.id.tv_friend_add_new_nickName);
            mType = (TextView) itemView.findViewById(R.id.tv_friend_add_new_type);
            mAge = (TextView) itemView.findViewById(R.id.tv_friend_add_new_age);
            mIcon = (CircleImageView) itemView.findViewById(R.id.civ_friend_add_new_icon);
            mSex = (ImageView) itemView.findViewById(R.id.iv_friend_add_new_sex);
            mNote = (TextView) itemView.findViewById(R.id.tv_friend_add_note);

        }

        public void bindView(List<AddFriendEntity> data, int position) {


            // Reads straight from the adapter's list, so position must be within range of
            // getData().
            final AddFriendEntity friend = data.get(position);

            mName.setText(friend.getName());

            mType.setText(friend.getType());

            // The label's text decides both its background and its click behaviour: only the exact
            // text "同意" gets the outlined background, and any other value gets a plain white one.
            mType.setBackgroundResource("同意".equals(mType.getText()) ?
                    R.drawable.bg_circular6_t_stroke : R.color.white);
            if ("同意".equals(mType.getText())) {
                mType.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Accepting is attempted only when a network is available; otherwise a
                        // toast is shown and no dialog opens.
                        if (NetUtil.isNetAvailable(getContext())) {
                            agree(friend);
                        } else {
                            ToastUtil.noNetAvailable();
                        }

                    }
                });

            } else {
                // Clearing the listener matters because rows are recycled; otherwise a row that
                // once showed "同意" would keep the old accept action.
                mType.setOnClickListener(null);
            }

            // StringUtil.getAge turns the stored birthday into the displayed age text.
            mAge.setText(StringUtil.getAge(friend.getBirthday()));

            // Only the exact value "男" picks the sex_b icon; any other string shows sex_g.
            boolean sex = friend.getSex().equals("男");
            mSex.setImageResource(sex ? R.drawable.sex_b : R.drawable.sex_g);
            // Loads the avatar scaled and center-cropped to 200×200, using the same drawable as
            // placeholder and as error image.
            Picasso.with(getContext())
                    .load(friend.getImg())
                    .placeholder(R.drawable.sex_icon_g)
                    .error(R.drawable.sex_icon_g)
                    .resize(200, 200)
                    .centerCrop()
                    .into(mIcon);

            mNote.setText(friend.getNote());

        }

        /**
         * 同意添加好友
         */
        private void agree(final AddFriendEntity friend) {

            // The dialog shows the requester's name and hands back whatever the user typed when
            // Yes is pressed.
            final NotesDialog dialog = NotesDialog.newInstance(getContext())
                    .setMessage(friend.getName())
                    .showDialog();
            dialog.setYesOnclickListener(new NotesDialog.onYesOnclickListener() {

                @Override
                public void onYesClick(String content) {
                    // An empty entry falls back to the requester's name, so a blank input sends
                    // the name as fr_nickname.
                    String nickname = content.isEmpty() ? friend.getName() : content;
                    OkHttpUtils.post(NetConfig.AGREE_ADD_FRIEND)
                            .params("au_id", friend.get_id())
                            .params("au_infor", friend.getName())
                            .params("fr_nickname", nickname)
                            .execute(new StringCallback() {
                                @Override
                                public void onSuccess(String s, Call call, Response response) {
                                    // Once the type becomes "已同意", notifyDataSetChanged rebinds
                                    // the row, and bindView then removes the label's click action
                                    // because the text no longer equals "同意".
                                    friend.setType("已同意");
                                    notifyDataSetChanged();
                                }

                                @Override
                                public void onError(Call call, Response response, Exception e) {
                                    super.onError(call, response, e);
                                    ToastUtil.showShortToast("服务器瞌睡了，请稍后重试！");
                                }
                            });
                    // The app-wide refresh flag and the dialog dismissal run as soon as Yes is
                    // pressed, without waiting for the server response.
                    App.getApp().setRefresh(true);

                    dialog.dismiss();
                }

            });

        }
    }
}
