/*
 * Shows the signed-in user's profile (avatar, nickname, signature, gender, birthday, address and
 * chosen car) and lets each item be edited. onCreate binds the views, seeds the date picker from
 * the birthday stored on the app-wide user entity, registers a broadcast receiver for the
 * icon-update action, loads the avatar and wires the click handlers. onStart refills the text
 * fields from that shared entity every time the screen comes back, so edits made on the nickname,
 * signature and address screens appear on return. A birthday edit is posted to the server, and
 * only a true status in the reply writes it to the label, the shared entity and the local user
 * table. onDestroy unregisters the receiver and cancels any requests tagged with this activity.
 */
package com.priribex.car.ui.personal;

import android.Manifest;
import android.app.DatePickerDialog;
import android.content.BroadcastReceiver;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lzy.okhttputils.OkHttpUtils;
import com.lzy.okhttputils.callback.StringCallback;
import com.squareup.picasso.Picasso;
import com.priribex.car.App;
import com.priribex.car.R;
import com.priribex.car.base.BaseActivity;
import com.priribex.car.db.CarDao;
import com.priribex.car.db.UserDao;
import com.priribex.car.entity.CommonEntity;
import com.priribex.car.entity.sql.CarEntity;
import com.priribex.car.entity.sql.UserEntity;
import com.priribex.car.inter.PermissionListener;
import com.priribex.car.receiver.SelfAppReceiver;
import com.priribex.car.ui.personal.function.CarportActivity;
import com.priribex.car.ui.personal.person.AddressProvinceActivity;
import com.priribex.car.ui.personal.person.UpdateCharacterActivity;
import com.priribex.car.ui.personal.person.UpdateNicknameActivity;
import com.priribex.car.uri.NetConfig;
import com.priribex.car.utils.ActionUtil;
import com.priribex.car.utils.CommonUtil;
import com.priribex.car.utils.DateUtil;
import com.priribex.car.utils.JumpUtil;
import com.priribex.car.utils.ToastUtil;
import com.priribex.car.view.CircleImageView;

import java.util.List;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own click listener for every row and as the listener for the birthday picker dialog.
 */
public class PersonalActivity extends BaseActivity implements View.OnClickListener, DatePickerDialog.OnDateSetListener {

    private ImageView mClickBack;
    private RelativeLayout mClickIcon;
    private RelativeLayout mClickNickname;
    private RelativeLayout mClickAutograph;
    private RelativeLayout mClickBirth;
    private RelativeLayout mClickAddress;
    private RelativeLayout mClickCar;
    private CircleImageView mIcon;
    private TextView mNickname;
    private TextView mAutograph;
    private TextView mGender;
    private TextView mBirth;
    private TextView mAddress;
    private TextView mCar;
    private BroadcastReceiver mReceiver;

    //获得本应用的用户资料的实体类

    private UserEntity mUserEntity;
    /**
     * Starting date for the picker when no birthday is stored; initData overwrites these from the
     * stored birthday and onDateSet overwrites them after each pick.
     */
    private int mYear = 1990;
    /**
     * Zero-based month, as DatePicker expects, so 0 is January.
     */
    private int mMonth = 0;
    private int mDay = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_person_personal);
        initView();
        initData();
        setData();
        setListener();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Relies on initData having set mUserEntity, which onCreate guarantees by running before
        // the first onStart.
        mNickname.setText(mUserEntity.getNickname());
        mGender.setText(mUserEntity.getSex());
        mBirth.setText(mUserEntity.getBirthday());
        mAddress.setText(mUserEntity.getAddress());
        // An empty signature falls back to a fixed placeholder text instead of a blank label.
        if (TextUtils.isEmpty(mUserEntity.getCharacter())) {
            mAutograph.setText("很酷，没有留下什么");
        } else {
            mAutograph.setText(mUserEntity.getCharacter());
        }
        CarDao carDao = new CarDao(this);
        List<CarEntity> carEntities = carDao.find();
        // With no cars the label keeps whatever it showed; otherwise it starts as a prompt and is
        // replaced by the brand of the first car whose ro_car is 1. For example, with three cars
        // where only the second has ro_car 1, the second car's brand is shown.
        if (carEntities.size() > 0) {
            mCar.setText("请选择");
            for (int i = 0; i < carEntities.size(); i++) {
                if (carEntities.get(i).getRo_car() == 1) {
                    mCar.setText(carEntities.get(i).getRo_brand());
                    // The early return skips the closeDB below, so the database is closed here
                    // before leaving.
                    carDao.closeDB();
                    return;
                }
            }
        }
        carDao.closeDB();
    }

    private void setListener() {
        mClickBack.setOnClickListener(this);
        mClickIcon.setOnClickListener(this);
        mClickNickname.setOnClickListener(this);
        mClickAutograph.setOnClickListener(this);
        mClickBirth.setOnClickListener(this);
        mClickAddress.setOnClickListener(this);
        mClickCar.setOnClickListener(this);
    }

    private void setData() {
        // The avatar is only loaded when an image URL is set; otherwise the layout's own image
        // stays.
        if (!TextUtils.isEmpty(App.getApp().getUserEntity().getImg())) {
            UserEntity userEntity = App.getApp().getUserEntity();
            // The placeholder and error image are chosen by sex: the boy icon when it equals "男",
            // the girl icon for any other value.
            Picasso.with(this).load(userEntity.getImg()).placeholder(userEntity.getSex().equals("男") ? R.drawable.sex_icon_boy : R.drawable.sex_icon_girl)
                    .error(userEntity.getSex().equals("男") ? R.drawable.sex_icon_boy : R.drawable.sex_icon_girl)
                    .resize(200, 200).centerCrop().into(mIcon);
        }
    }

    private void initData() {
        mUserEntity = App.getApp().getUserEntity();
        mReceiver = SelfAppReceiver.newInstance();
        String birthday = App.getApp().getUserEntity().getBirthday();
        // Skips both an empty value and the literal text "null". A value such as "1995-07-20"
        // splits into three parts, giving mYear 1995, mMonth 6 and mDay 20. With fewer parts the
        // missing fields keep their defaults.
        if (!TextUtils.isEmpty(birthday) && !"null".equals(birthday)) {
            String[] split = birthday.split("-");
            for (int i = 0; i < split.length; i++) {
                if (i == 0) {
                    mYear = Integer.valueOf(split[i]);
                }
                if (i == 1) {
                    mMonth = Integer.valueOf(split[i]) - 1;
                }
                if (i == 2) {
                    mDay = Integer.valueOf(split[i]);
                }
            }
        }
        IntentFilter filter = new IntentFilter();
        filter.addAction(ActionUtil.UPDATE_ICON);
        // Registered here and unregistered in onDestroy; the two calls must stay paired.
        registerReceiver(mReceiver, filter);
    }

    private void initView() {
        mClickBack = (ImageView) findViewById(R.id.iv_personal_back);
        mClickIcon = (RelativeLayout) findViewById(R.id.rl_personal_icon);
        mClickNickname = (RelativeLayout) findViewById(R.id.rl_personal_nickname);
        mClickAutograph = (RelativeLayout) findViewById(R.id.rl_personal_autograph);
        mClickBirth = (RelativeLayout) findViewById(R.id.rl_personal_birth);
        mClickAddress = (RelativeLayout) findViewById(R.id.rl_personal_address);
        mClickCar = (RelativeLayout) findViewById(R.id.rl_personal_car);
        mIcon = (CircleImageView) findViewById(R.id.civ_personal_icon);
        mNickname = (TextView) findViewById(R.id.tv_personal_nickname);
        mAutograph = (TextView) findViewById(R.id.tv_personal_autograph);
        mGender = (TextView) findViewById(R.id.tv_personal_gender);
        mBirth = (TextView) findViewById(R.id.tv_personal_birth);
        mAddress = (TextView) findViewById(R.id.tv_personal_address);
        mCar = (TextView) findViewById(R.id.tv_personal_car);
    }

    @Override
    public void onClick(View v) {
        if (v == null) {
            return;
        }
        switch (v.getId()) {
            case R.id.iv_personal_back://返回
                JumpUtil.newInstance().finishRightTrans(this);
                break;
            case R.id.rl_personal_icon://点击更新图标
                updateIcon();
                break;
            case R.id.rl_personal_nickname://更新昵称
                JumpUtil.newInstance().jumpRight(this, UpdateNicknameActivity.class);
                break;
            case R.id.rl_personal_autograph://更新签名
                JumpUtil.newInstance().jumpRight(this, UpdateCharacterActivity.class);
                break;
            case R.id.rl_personal_birth://更新出生日期
                updateBirthday();
                break;
            case R.id.rl_personal_address://更新地址
                // Sets the shared static request type before opening the province screen.
                CommonEntity.requestType = "update_address";
                JumpUtil.newInstance().jumpRight(this, AddressProvinceActivity.class);
                break;
            case R.id.rl_personal_car://更新爱车
                // Opens the carport screen with the extra argument "car".
                JumpUtil.newInstance().jumpRight(this, CarportActivity.class,"car");
                break;
        }
    }

    //更改图标 请求存储和相机权限
    private void updateIcon() {
        String[] permission = {Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.CAMERA};
        permission(permission);
    }

    //请求权限
    private void permission(String[] permission) {
        requestRuntimePermission(permission, new PermissionListener() {
            @Override
            public void onGranted() {
                // Shows the icon popup only after both storage and camera permissions are granted.
                showPopupIcon(PersonalActivity.this, mIcon, "change_user_tile");
            }

            @Override
            public void onDenied(List<String> deniedPermission) {
                // On any denial, shows a dialog that names the camera permission.
                CommonUtil.showDeniedPermissionDialog(PersonalActivity.this, "照相机");
            }
        });
    }

    private void updateBirthday() {
        // Opens on the last known date. The minimum comes from DateUtil and the maximum is the
        // current time, so a future birthday cannot be picked.
        DatePickerDialog pickerDialog = new DatePickerDialog(this, DatePickerDialog.THEME_HOLO_LIGHT, this, mYear, mMonth, mDay);
        DatePicker datePicker = pickerDialog.getDatePicker();
        datePicker.setMinDate(DateUtil.getInstance().getMinTime());
        datePicker.setMaxDate(System.currentTimeMillis());

        pickerDialog.show();
    }

    @Override
    protected void onDestroy() {
        // Unregistered before super.onDestroy.
        unregisterReceiver(mReceiver);
        super.onDestroy();
        OkHttpUtils.getInstance().cancelTag(this);
    }

    @Override
    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
        // DatePicker months are zero-based, so 1 is added, and month and day are zero-padded; year
        // 1995, monthOfYear 6, day 3 gives "1995-07-03".
        String birthday = year + "-" + String.format("%02d", monthOfYear + 1) + "-" + String.format("%02d", dayOfMonth);
        // Stored before the request, so reopening the picker shows the newly picked date even if
        // the server rejects it.
        mYear = year;
        mMonth = monthOfYear;
        mDay = dayOfMonth;
        OkHttpUtils.post(NetConfig.PERSONAL_UPDATE).tag(this).params("us_id", App.getApp().getUserEntity().get_id())
                .params("us_birthday", birthday).execute(new StringCallback() {
            @Override
            public void onSuccess(String s, Call call, Response response) {
                try {
                    JSONObject object = new JSONObject(s);
                    // A false status and an unparseable reply both end in the same failure toast
                    // and leave the label, entity and table unchanged.
                    if (object.getBoolean("status")) {
                        mBirth.setText(birthday);
                        UserEntity userEntity = App.getApp().getUserEntity();
                        userEntity.setBirthday(birthday);
                        UserDao dao = new UserDao(PersonalActivity.this);
                        dao.upDate(userEntity);
                        dao.closeDB();
                    } else {
                        ToastUtil.showShortToast("更改失败");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    ToastUtil.showShortToast("更改失败");
                }
            }

            @Override
            public void onError(Call call, Response response, Exception e) {
                super.onError(call, response, e);
                // A network failure shows a toast from ToastUtil and changes nothing.
                ToastUtil.noNAR();
            }
        });
    }
}
