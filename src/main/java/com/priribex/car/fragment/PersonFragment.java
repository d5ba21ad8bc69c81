/*
 * Personal-center screen showing the current user's nickname, signature and avatar, with a grid of
 * nine function entries. onAttach keeps the context. onCreateView finds the views, builds the grid
 * adapter from the parallel arrays mIcon and mIconName, and sets the adapter and listeners. Along
 * the way it gives the user a random signature if none is stored and saves that through UserDao.
 * onStart re-reads the user entity each time the screen starts, and onHiddenChanged scrolls back
 * to the top. Grid clicks launch activities by position index, so the array order and the switch
 * cases in onItemClick must stay in step.
 */
package com.priribex.car.fragment;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.priribex.car.App;
import com.priribex.car.R;
import com.priribex.car.base.BaseFragment;
import com.priribex.car.db.UserDao;
import com.priribex.car.entity.sql.UserEntity;
import com.priribex.car.ui.Parking.ReserveActivity;
import com.priribex.car.ui.personal.PersonalActivity;
import com.priribex.car.ui.personal.SettingActivity;
import com.priribex.car.ui.personal.function.CarportActivity;
import com.priribex.car.ui.personal.function.FaceScoreActivity;
import com.priribex.car.ui.personal.function.QueryActivity;
import com.priribex.car.ui.personal.function.RRCActivity;
import com.priribex.car.ui.personal.function.ViolationActivity;
import com.priribex.car.ui.personal.function.VipActivity;
import com.priribex.car.ui.personal.function.WalletActivity;
import com.priribex.car.ui.personal.function.XMXCActivity;
import com.priribex.car.utils.JumpUtil;
import com.priribex.car.view.CircleImageView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PersonFragment extends BaseFragment implements View.OnClickListener, AdapterView.OnItemClickListener {

    private ScrollView mScrollView;
    private ImageView mSetting;
    private CircleImageView mUserIcon;
    private TextView mAutograph;
    private TextView mUserName;
    private GridView mGridView;
    private SimpleAdapter mAdapter;
    /**
     * Icons for grid positions 0 to 8, paired by index with mIconName in initData.
     */
    private int[] mIcon = {R.drawable.personal_wallet, R.drawable.personal_vip, R.drawable.personal_garage, R.drawable.personal_edrive
            , R.drawable.personal_rrc, R.drawable.personal_xmxc, R.drawable.personal_face, R.drawable.personal_endorsement,
            R.drawable.personal_jubao};
    private String[] mIconName = {"钱包", "会员中心", "我的车库", "e代驾", "人人车", "小木学车", "颜值打分", "违章查询", "违章举报"};

    /**
     * Pool of signatures, one of which is picked at random when the user has none.
     */
    private String[] mCharacters = {"\u786a\u561a\u83b8\u6b87\u4f31\u5425\u5b1e", "有个性，不签名。",
            "我要从南走到北，我还要从白走到黑", "我是一个逼格很高的个性签名",
            "苟利国家生死以，岂因祸福避趋之。", "头像是本人",
            "我会等你很久 太阳下山我就走", "大隐隐于脸皮厚",
            "看什么看？想娶我呀？", "我不是一个普通的签名，而是一个有个性的签名。",
            "与其不做去后悔，不如做了再后悔。", "居之无倦，行之以忠",
            "老子划船不用桨，老子一生全靠浪", "我还是很喜欢你，像风走了八千里，不问归期"};
    /**
     * Context stored in onAttach; used for the adapter, Picasso and screen jumps.
     */
    private Context mContext;

    public static PersonFragment newInstance() {
        return new PersonFragment();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mContext = context;
    }

    @Override
    public void onStart() {
        super.onStart();
        UserEntity userEntity = App.getApp().getUserEntity();
        //设置GridView禁止获取焦点
        mGridView.setFocusable(false);
        // Reads the user entity again so edits made in other screens appear when this fragment
        // starts.
        mUserName.setText(App.getApp().getUserEntity().getNickname());
        mAutograph.setText(App.getApp().getUserEntity().getCharacter());
        // The avatar loads only when an image URL is set. It is resized to 200x200 and
        // center-cropped, and the same drawable is used as placeholder and error image.
        if (!TextUtils.isEmpty(userEntity.getImg())) {
            Picasso.with(mContext).load(userEntity.getImg()).placeholder(R.drawable.sex_icon_g).error(R.drawable.sex_icon_g).resize(200, 200).centerCrop().into(mUserIcon);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_person, container, false);
        // initView must run first, because initData writes to mAutograph and setData needs
        // mAdapter built by initData.
        initView(view);
        initData();
        setData();
        setListener();
        return view;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // On becoming visible again, keeps the grid from taking focus and scrolls back to the top.
        if (!hidden) {
            mGridView.setFocusable(false);
            mScrollView.scrollTo(0, 0);
        }
    }

    private void setListener() {
        mSetting.setOnClickListener(this);
        mUserIcon.setOnClickListener(this);
        mGridView.setOnItemClickListener(this);
    }

    private void setData() {
        mGridView.setAdapter(mAdapter);
    }

    private void initData() {
        List<Map<String, Object>> data_list = new ArrayList<Map<String, Object>>();
        Map<String, Object> map;
        // Loops over mIcon.length and indexes mIconName with the same i, so mIconName needs at
        // least as many entries.
        for (int i = 0; i < mIcon.length; i++) {
            map = new HashMap<String, Object>();
            map.put("image", mIcon[i]);
            map.put("text", mIconName[i]);
            data_list.add(map);
        }
        String[] from = {"image", "text"};
        // SimpleAdapter binds the "image" and "text" keys to the icon and label views of each grid
        // cell.
        mAdapter = new SimpleAdapter(mContext, data_list, R.layout.item_person_function, from, new int[]{R.id.iv_personItem_icon, R.id.tv_personItem_text});

        //随机个性签名。
        UserEntity userEntity = App.getApp().getUserEntity();
        String character = userEntity.getCharacter();
        // TextUtils.isEmpty covers null and empty; the extra check also treats the literal text
        // "null" as missing.
        if (TextUtils.isEmpty(character) || "null".equals(character) || "".equals(character)) {
            // Picks an index from 0 to length - 1. For example, with 14 signatures and
            // Math.random() returning 0.5, index 7 is chosen.
            int random = (int) (Math.random() * mCharacters.length);
            userEntity.setCharacter(mCharacters[random]);
            UserDao userDao = new UserDao(getContext());
            // Saves the chosen signature to the local database and closes it, so the same
            // signature shows on later starts.
            userDao.upDate(userEntity);
            userDao.closeDB();
        }
        mAutograph.setText(userEntity.getCharacter());
    }

    private void initView(View view) {
        mScrollView = view.findViewById(R.id.sv_person_scrollView);
        mSetting = view.findViewById(R.id.iv_person_setting);
        mUserIcon = view.findViewById(R.id.civ_person_icon);
        mAutograph = view.findViewById(R.id.tv_person_autograph);
        mUserName = view.findViewById(R.id.tv_person_name);
        mGridView = view.findViewById(R.id.gv_person_gridView);
    }

    @Override
    public void onClick(View v) {
        // Only the settings icon and the avatar are handled; any other view is ignored.
        if (v != null) {
            switch (v.getId()) {
                case R.id.iv_person_setting:
                    //跳转至setting
                    JumpUtil.newInstance().jumpRight(mContext, SettingActivity.class);
                    break;

                case R.id.civ_person_icon:
                    JumpUtil.newInstance().jumpRight(mContext, PersonalActivity.class);
                    break;

            }
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Positions follow the grid order built in initData. Each case opens one activity, and
        // case 2 also passes "carport" to JumpUtil.
        switch (position) {
            case 0:
                //钱包
                JumpUtil.newInstance().jumpRight(mContext, WalletActivity.class);
                break;

            case 1:
                //会员中心
                JumpUtil.newInstance().jumpRight(mContext, VipActivity.class);
                break;

            case 2:
                //我的车库
                JumpUtil.newInstance().jumpRight(mContext, CarportActivity.class, "carport");
                break;

            case 3:
                //我要预定车位
                JumpUtil.newInstance().jumpRight(mContext, ReserveActivity.class);
                break;

            case 4:
                //人人车
                JumpUtil.newInstance().jumpRight(mContext, RRCActivity.class);
                break;

            case 5:
                //小木学车
                JumpUtil.newInstance().jumpRight(mContext, XMXCActivity.class);
                break;

            case 6:
                //颜值打分
                JumpUtil.newInstance().jumpRight(mContext, FaceScoreActivity.class);
                break;

            case 7:
                //违章查询
                JumpUtil.newInstance().jumpRight(mContext, QueryActivity.class);
                break;

            case 8:
                //违章举报
                JumpUtil.newInstance().jumpRight(mContext, ViolationActivity.class);
                break;

        }
    }
}
