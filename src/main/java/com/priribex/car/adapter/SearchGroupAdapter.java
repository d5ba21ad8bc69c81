/*
 * Lists group search results and lets the user join a car-owner group by tapping a row's status
 * icon. Each row shows the group icon, its name in 【】 brackets, its member count, and a state
 * icon. A tap first collects the brands of locally stored cars whose ro_certified is "0". If the
 * constructor's brand is among them, joinGroup runs at once; otherwise a dialog is shown whose
 * options depend on the logged-in user's stored sex. On success, joinGroup refreshes the RongIM
 * group cache, opens the group chat, sets the stored user's chat_type to "0", and saves the group
 * once in the local car warehouse table.
 */
package com.priribex.car.adapter;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.net.Uri;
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
import com.priribex.car.db.CarDao;
import com.priribex.car.db.CarWarehouseDao;
import com.priribex.car.db.UserDao;
import com.priribex.car.entity.SearchEntity;
import com.priribex.car.entity.sql.CarEntity;
import com.priribex.car.entity.sql.CarWarehouseEntity;
import com.priribex.car.entity.sql.UserEntity;
import com.priribex.car.ui.personal.function.function2.AddCarActivity;
import com.priribex.car.uri.NetConfig;
import com.priribex.car.utils.JumpUtil;
import com.priribex.car.utils.NetUtil;
import com.priribex.car.utils.ToastUtil;
import com.priribex.car.view.CircleImageView;
import com.priribex.car.view.OrdinaryDialog;

import io.rong.imkit.RongIM;
import io.rong.imlib.model.Group;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 文件描述：搜索列表的适配器
 */

public class SearchGroupAdapter extends SecondAdapter<SearchEntity> {

    /**
     * The brand a user must own to join directly. If it is empty, a tap on the state icon does
     * nothing.
     */
    private final String mBrand;

    public SearchGroupAdapter(Context context, String brand) {
        super(context);
        mBrand = brand;
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null)
            convertView = getInflater().inflate(R.layout.item_group_search, parent, false);

        // The holder is kept in the view's tag, so the view lookups run once per inflated view.
        SearchViewHolder holder = (SearchViewHolder) convertView.getTag();
        if (holder == null) {
            holder = new SearchViewHolder(convertView);
            convertView.setTag(holder);
        }
        holder.bindView(position);
        return convertView;
    }

    public class SearchViewHolder {
        private final CircleImageView mIcon;
        private TextView mTitle;
        private TextView mPeoNum;
        private ImageView mType;

        public SearchViewHolder(View itemView) {
            mIcon = (CircleImageView) itemView.findViewById(R.id.civ_search_carIcon);
            mTitle = (TextView) itemView.findViewById(R.id.tv_search_title);
            mPeoNum = (TextView) itemView.findViewById(R.id.tv_search_people);
            mType = (ImageView) itemView.findViewById(R.id.iv_search_state);
        }

        public void bindView(final int position) {
            final SearchEntity searchEntity = getData().get(position);
            // When the icon is null, any pending Picasso request for this view is cancelled first.
            // This stops a recycled row's earlier load from replacing the placeholder.
            if (searchEntity.getIcon() != null) {
                Picasso.with(getContext())
                        .load(searchEntity.getIcon())
                        .placeholder(R.drawable.loading_car)
                        .error(R.drawable.error_car_icon)
                        .resize(200, 200)
                        .centerCrop()
                        .into(mIcon);
            } else {
                Picasso.with(getContext()).cancelRequest(mIcon);
                mIcon.setImageResource(R.drawable.loading_car);
            }
            // For example, a car name of "X" is shown as "【X】".
            mTitle.setText(String.format("【%s】", searchEntity.getCarName()));
            // getType true shows the enter icon. Otherwise a member count of 1000 or more shows
            // the full icon, and a lower count, such as 999, shows the join icon.
            if (searchEntity.getType()) {
                mType.setImageResource(R.drawable.group_enter);
            } else {
                mType.setImageResource(searchEntity.getPersonNum() >= 1000 ? R.drawable.group_full : R.drawable.group_join);
            }
            mPeoNum.setText(String.format(" %d 人 ", searchEntity.getPersonNum()));
            // The handler runs the same checks whichever state icon is shown.
            mType.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The stored cars are read on every tap, so a car added after the list was
                    // shown is still taken into account.
                    CarDao carDao = new CarDao(getContext());
                    final List<CarEntity> carEntities = carDao.find();
                    List<String> brandName = new ArrayList<>();
                    if (!carEntities.isEmpty()) {
                        for (int i = 0; i < carEntities.size(); i++) {
                            String ro_certified = carEntities.get(i).getRo_certified();
                            // Only cars whose ro_certified equals exactly "0" add their brand. A
                            // brand may appear more than once, which does not affect the contains
                            // check.
                            if ("0".equals(ro_certified)) {
                                brandName.add(carEntities.get(i).getRo_brand());
                            }
                        }
                    }

                    if (!mBrand.isEmpty()) {
                        if (brandName.contains(mBrand)) {
                            // With no network, a toast is shown and no request is sent.
                            if (NetUtil.isNetAvailable(getContext())) {
                                joinGroup(getData(), position);

                            } else {
                                ToastUtil.noNetAvailable();
                            }
                        } else {

                            // A stored sex equal to "男" gets a dialog whose confirm opens
                            // AddCarActivity and whose cancel only closes it. Any other value gets
                            // a dialog whose cancel button joins the group anyway.
                            if (App.getApp().getUserEntity().getSex().equals("男")) {
                                final OrdinaryDialog dialog = OrdinaryDialog.newInstance(getContext())
                                        .setMessage1("您必须拥有该品牌车辆")
                                        .setMessage2("才可加入该车友会！")
                                        .setConfirm("前去添加")
                                        .showDialog();
                                dialog.setYesOnclickListener(new OrdinaryDialog.onYesOnclickListener() {
                                    @Override
                                    public void onYesClick() {
                                        // The dialog is dismissed after starting the navigation,
                                        // in both dialog variants.
                                        JumpUtil.newInstance().jumpRight(getContext(), AddCarActivity.class);
                                        dialog.dismiss();
                                    }

                                });
                                dialog.setNoOnclickListener(new OrdinaryDialog.onNoOnclickListener() {
                                    @Override
                                    public void onNoClick() {
                                        dialog.dismiss();
                                    }
                                });
                            } else {
                                final OrdinaryDialog dialog = OrdinaryDialog.newInstance(getContext())
                                        .setMessage1("美女你好！您还没有该品牌")
                                        .setMessage2("是否前去添加")
                                        .setConfirm("前去添加")
                                        .setCancel("直接进入")
                                        .showDialog();
                                dialog.setYesOnclickListener(new OrdinaryDialog.onYesOnclickListener() {
                                    @Override
                                    public void onYesClick() {
                                        JumpUtil.newInstance().jumpRight(getContext(), AddCarActivity.class);
                                        dialog.dismiss();
                                    }

                                });
                                dialog.setNoOnclickListener(new OrdinaryDialog.onNoOnclickListener() {
                                    @Override
                                    public void onNoClick() {
                                        // This cancel path still checks the network before
                                        // joining, as the direct path does.
                                        if (NetUtil.isNetAvailable(getContext())) {
                                            joinGroup(getData(), position);
                                        } else {
                                            ToastUtil.noNetAvailable();
                                        }
                                        dialog.dismiss();
                                    }
                                });
                            }
                        }
                    }
                }
            });
        }

        private void joinGroup(final List<SearchEntity> searchList, final int position) {
            // The entity is looked up using the position captured at bind time, in the list as it
            // stands when the tap is handled.
            final SearchEntity searchEntity = searchList.get(position);
            // The progress dialog stays up until a response arrives. It is dismissed on success,
            // on a failure status, on a JSON parse error and on a network error.
            final ProgressDialog dialog = ProgressDialog.show(getContext(), null, "正在进入...");
            // The request sends the group's _id as ch_id and the logged-in user's _id as us_id.
            OkHttpUtils.post(NetConfig.CAR_JOIN_GROUP)
                    .params("ch_id", searchEntity.get_id())
                    .params("us_id", App.getApp().getUserEntity().get_id())
                    .execute(new StringCallback() {
                        @Override
                        public void onSuccess(String s, Call call, Response response) {
                            try {
                                JSONObject json = new JSONObject(s);
                                // A true status starts the join flow. Any other status is handled
                                // through its code below.
                                if (json.getBoolean("status")) {
                                    //刷新融云群信息并进入群聊
                                    RongIM.getInstance().refreshGroupInfoCache(new Group(String.valueOf(searchEntity.get_id()), searchEntity.getCarName(), searchEntity.getIcon() == null ? null : Uri.parse(searchEntity.getIcon())));
                                    RongIM.getInstance().startGroupChat(getContext(), String.valueOf(searchEntity.get_id()), String.format("【%s】", searchEntity.getCarName()));

                                    // The stored user's chat_type is set to "0", saved, and the
                                    // database is closed before the warehouse table is opened.
                                    UserDao userDao = new UserDao(getContext());
                                    UserEntity userEntity = userDao.userLogin();
                                    userEntity.setChat_type("0");
                                    userDao.upDate(userEntity);
                                    userDao.closeDB();

                                    CarWarehouseDao carWarehouseDao = new CarWarehouseDao(getContext());
                                    List<CarWarehouseEntity> carWarehouseEntities = carWarehouseDao.find();
                                    // The ids of the groups already saved are collected, so
                                    // joining the same group again adds no second row.
                                    List<Integer> ids = new ArrayList<Integer>();
                                    if (!carWarehouseEntities.isEmpty()) {
                                        for (int i = 0; i < carWarehouseEntities.size(); i++) {
                                            ids.add(carWarehouseEntities.get(i).get_id());
                                        }
                                    }
                                    if (!ids.contains(searchEntity.get_id())) {
                                        // The saved row keeps the name, icon and member count as
                                        // they were in the search result.
                                        carWarehouseDao.add(new CarWarehouseEntity(searchEntity.get_id(), searchEntity.getCarName(), searchEntity.getIcon(), searchEntity.getPersonNum()));
                                    }
                                    // The context is cast to Activity for the transition that
                                    // follows, so this adapter must be built with an Activity
                                    // context.
                                    carWarehouseDao.closeDB();
                                    ((Activity) getContext()).overridePendingTransition(R.anim.out_to_left, R.anim.in_from_right);
                                } else {
                                    // Only the codes "400" and "401" produce a toast. A false
                                    // status with any other code closes the dialog silently.
                                    if ("400".equals(json.getString("code"))) {
                                        ToastUtil.showShortToast("当前群人数已爆满！");
                                    }
                                    //拥有其他品牌分组
                                    if ("401".equals(json.getString("code"))) {
                                        ToastUtil.showShortToast("抱歉您加入的品牌群已经上限，请退出其他专属群！");
                                    }
                                }
                                dialog.dismiss();
                            } catch (JSONException e) {
                                // A response that is not valid JSON, or that lacks "status" or
                                // "code", ends up here and still dismisses the progress dialog.
                                e.printStackTrace();
                                dialog.dismiss();
                            }
                        }

                        @Override
                        public void onError(Call call, Response response, Exception e) {
                            // On a network or HTTP failure, a generic toast is shown and the
                            // progress dialog is dismissed.
                            super.onError(call, response, e);
                            ToastUtil.noNAR();
                            dialog.dismiss();
                        }
                    });
        }
    }
}
