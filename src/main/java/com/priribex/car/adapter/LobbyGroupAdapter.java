/*
 * Lists chat lobbies from maps keyed "icon", "name", "people" and "id", and lets the user join
 * one. Tapping a row's state icon first checks the network. joinLobby then records the lobby id on
 * App and posts the user and lobby ids to NetConfig.JOIN_LOBBY. On success it opens the lobby's
 * group chat and stores chat type "2" for the logged-in user. A ProgressDialog covers the request
 * and is dismissed on both success and error.
 */
package com.priribex.car.adapter;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.lzy.okhttputils.OkHttpUtils;
import com.lzy.okhttputils.callback.StringCallback;
import com.lzy.okhttputils.request.PostRequest;
import com.priribex.car.App;
import com.priribex.car.R;
import com.priribex.car.base.SecondAdapter;
import com.priribex.car.db.UserDao;
import com.priribex.car.entity.sql.UserEntity;
import com.priribex.car.uri.NetConfig;
import com.priribex.car.utils.NetUtil;
import com.priribex.car.utils.ToastUtil;

import io.rong.imkit.RongIM;

import java.util.Map;

import okhttp3.Call;
import okhttp3.Response;

public class LobbyGroupAdapter extends SecondAdapter<Map<String, Object>> {

    public LobbyGroupAdapter(Context context) {
        super(context);
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {
        if (view == null) {
            view = getInflater().inflate(R.layout.item_group_lobby, viewGroup, false);
        }
        GroupViewHolder groupViewHolder = (GroupViewHolder) view.getTag();
        if (groupViewHolder == null) {
            groupViewHolder = new GroupViewHolder(view);
            view.setTag(groupViewHolder);
        }
        groupViewHolder.bindView(position);
        return view;
    }

    public class GroupViewHolder {

        private final ImageView mIcon;
        private final TextView mTitle;
        private final TextView mPeople;
        private final ImageView mState;
        private final ImageView mCarType;

        public GroupViewHolder(View view) {
            mIcon = (ImageView) view.findViewById(R.id.iv_lobby_cityImg);
            mTitle = (TextView) view.findViewById(R.id.tv_lobby_title);
            mPeople = (TextView) view.findViewById(R.id.tv_lobby_people);
            mState = (ImageView) view.findViewById(R.id.iv_lobby_state);
            mCarType = (ImageView) view.findViewById(R.id.iv_lobby_carType);
        }

        public void bindView(int position) {
            // Values are unboxed by cast, so "icon" and "people" must be present and of type
            // Integer; "icon" holds a drawable resource id.
            final Map<String, Object> objectMap = getData().get(position);
            mIcon.setImageResource((Integer) objectMap.get("icon"));
            mTitle.setText(String.format("【%s】", objectMap.get("name")));
            // Lobbies with 2900 or more people show the full badge and smaller ones show the join
            // badge, e.g. 2899 gives group_join.
            mState.setImageResource((Integer) objectMap.get("people") >= 2900 ? R.drawable.group_full : R.drawable.group_join);
            mCarType.setImageResource(R.drawable.group_qiche);
            mPeople.setText(String.format(" %d 人 ", objectMap.get("people")));
            // The listener sits on the state icon rather than the whole row, and it is reattached
            // on each bind so it captures this row's map.
            mState.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (NetUtil.isNetAvailable(getContext())) {
                        joinLobby(objectMap);
                    } else {
                        ToastUtil.noNetAvailable();
                    }
                }
            });
        }
    }

    /**
     * 网络请求，加入大厅
     */
    private void joinLobby(final Map<String, Object> objectMap) {
        // A dialog window needs an Activity context, and the success path also casts getContext()
        // to Activity.
        final ProgressDialog dialog = ProgressDialog.show(getContext(), null, "正在加入...");
        // The lobby id is stored on App before the request is sent, so it stays set even if
        // joining fails.
        App.getApp().setCh_Id((Integer) objectMap.get("id"));
        PostRequest stringPostRequest = OkHttpUtils.post(NetConfig.JOIN_LOBBY)
                .params("us_id", App.getApp().getUserEntity().get_id())
                .params("ch_id", (Integer) objectMap.get("id"));
        stringPostRequest.execute(new StringCallback() {
            @Override
            public void onSuccess(String s, Call call, Response response) {
                // The chat target is the map's "id" as a string, and the title wraps the name in
                // 【】 to match the row title.
                RongIM.getInstance().startGroupChat(getContext(), objectMap.get("id").toString(),
                        String.format("【%s】", objectMap.get("name")));
                // Writes chat type "2" for the logged-in user in the local database, then closes
                // the DAO.
                UserDao userDao = new UserDao(getContext());
                UserEntity userEntity = userDao.userLogin();
                userEntity.setChat_type("2");
                userDao.upDate(userEntity);
                userDao.closeDB();
                ((Activity) getContext()).overridePendingTransition(R.anim.out_to_left, R.anim.in_from_right);
                // On success the dialog closes only after the chat has started and the transition
                // has been applied.
                dialog.dismiss();
            }

            @Override
            public void onError(Call call, Response response, Exception e) {
                // Runs the library's default error handling before the toast is shown and the
                // dialog is closed.
                super.onError(call, response, e);
                ToastUtil.noNAR();
                dialog.dismiss();
            }
        });
    }
}
