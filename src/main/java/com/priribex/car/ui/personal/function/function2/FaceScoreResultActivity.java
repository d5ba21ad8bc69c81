/*
 * Shows a face-score result that arrives through static fields of CommonEntity: a photo and a
 * score string. setData maps the score to a letter grade and a level index for the level image,
 * and keeps the grade in a field that the share text reads later. The save button stores a
 * screenshot once per screen instance. The share button is throttled to one tap a second by a
 * Timer; it captures the screen, writes it as a JPEG into a FaceScore folder and opens the
 * OnekeyShare dialog with that file.
 */
package com.priribex.car.ui.personal.function.function2;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.sharesdk.onekeyshare.OnekeyShare;

import com.priribex.car.App;
import com.priribex.car.R;
import com.priribex.car.base.BaseActivity;
import com.priribex.car.entity.CommonEntity;
import com.priribex.car.utils.FileUtil;
import com.priribex.car.utils.ImageUtil;
import com.priribex.car.utils.JumpUtil;
import com.priribex.car.utils.ScreenShotUtils;
import com.priribex.car.utils.ToastUtil;

import java.io.File;
import java.util.Timer;
import java.util.TimerTask;

public class FaceScoreResultActivity extends BaseActivity implements View.OnClickListener {

    private ImageView mBack;
    private TextView mSavePhoto;
    /**
     * Stays true until a screenshot succeeds. After that, the save button only shows a toast
     * saying the image is already stored.
     */
    private boolean isPreservation = true;
    private TextView mFen;
    private TextView mGrade;
    private ImageView mImg;
    private ImageView mLevelImg;
    private Bitmap mBitmap;
    private String sScoreFraction;
    /**
     * Set only in setData. With no score it stays null, and String.format renders it as "null" in
     * the share text.
     */
    private String sScoreGrade = null;
    private ImageView mShare;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_person_fun_facescore_result);
        initView();
        // initData must run before setData, which reads the two fields it fills.
        initData();
        setData();
        setListener();
    }


    private void setListener() {
        mBack.setOnClickListener(this);
        mSavePhoto.setOnClickListener(this);
        mShare.setOnClickListener(this);
    }

    private void setData() {
        if (mBitmap != null) {
            mImg.setImageBitmap(mBitmap);
        }
        if (!TextUtils.isEmpty(sScoreFraction)) {
            // Float.valueOf throws NumberFormatException if the passed score is not numeric text.
            float score = Float.valueOf(sScoreFraction);
            int level = 0;
            // Every bound is exclusive. For example, 95.5 gives SSS with level 0, exactly 95 drops
            // to SS with level 1, and anything at or below 55 is D with level 9.
            if (score > 95) {
                sScoreGrade = "SSS";
                level = 0;
            } else if (score > 90) {
                sScoreGrade = "SS";
                level = 1;
            } else if (score > 85) {
                sScoreGrade = "S";
                level =2;
            } else if (score > 80) {
                sScoreGrade = "A+";
                level =3;
            } else if (score > 75) {
                sScoreGrade = "A";
                level=4;
            } else if (score > 70) {
                sScoreGrade = "B+";
                level=5;
            } else if (score > 65) {
                sScoreGrade = "B";
                level=6;
            } else if (score > 60) {
                sScoreGrade = "C+";
                level=7;
            } else if (score > 55) {
                sScoreGrade = "C";
                level=8;
            } else {
                sScoreGrade = "D";
                level=9;
            }
            mFen.setText(sScoreFraction);
            mGrade.setText(sScoreGrade);
            // When the image holds a level-list drawable, setImageLevel selects the matching item.
            // Levels run from 0 for the best grade to 9 for the worst.
            mLevelImg.setImageLevel(level);
        }

    }

    private void initData() {
        mBitmap = CommonEntity.faceScorePhoto;
        sScoreFraction = CommonEntity.faceScoreFen;
    }

    private void initView() {
        mBack = findViewById(R.id.iv_fsResult_back);
        mSavePhoto = findViewById(R.id.tv_fsResult_savePhoto);
        mFen = findViewById(R.id.tv_fsResult_fen);
        mGrade = findViewById(R.id.tv_fsResult_grade);
        mImg = findViewById(R.id.iv_fsResult_img);
        mLevelImg = findViewById(R.id.iv_fsResult_levelImg);
        mShare = findViewById(R.id.iv_fsResult_share);
    }

    @Override
    public void onClick(View v) {
        if (v != null) {
            switch (v.getId()) {
                case R.id.iv_fsResult_back:
                    JumpUtil.newInstance().finishRightTrans(this);
                    break;
                case R.id.iv_fsResult_share:
                    // isClick blocks repeated taps. It is cleared after a share starts, and
                    // setClick sets it back one second later.
                    if (isClick) {
                        getShare();
                        isClick = false;
                        setClick();
                    }
                    break;
                case R.id.tv_fsResult_savePhoto:
                    if (isPreservation) {
                        // The three controls are hidden so they stay out of the captured image.
                        // They are shown again whether or not the shot succeeded.
                        mBack.setVisibility(View.GONE);
                        mShare.setVisibility(View.GONE);
                        mSavePhoto.setVisibility(View.GONE);
                        if (ScreenShotUtils.shotBitmap(this)) {
                            ToastUtil.showShortToast("截图成功");
                            isPreservation = false;
                        } else {
                            ToastUtil.showShortToast("截图失败");
                        }
                        mBack.setVisibility(View.VISIBLE);
                        mShare.setVisibility(View.VISIBLE);
                        mSavePhoto.setVisibility(View.VISIBLE);
                    } else {
                        ToastUtil.showShortToast("本地已保存这张图片");
                    }
                    break;
            }
        }
    }

    private boolean isClick = true;
    /**
     * A single Timer per activity runs every re-enable task scheduled by setClick.
     */
    private Timer mTimer = new Timer();


    private void setClick() {
        // The task runs on the Timer's own background thread after 1000 ms, not on the UI thread.
        mTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                isClick = true;
            }
        }, 1000);
    }


    private void getShare() {
        mBack.setVisibility(View.GONE);
        mShare.setVisibility(View.GONE);
        mSavePhoto.setVisibility(View.GONE);
        Bitmap bitmap = ScreenShotUtils.takeScreenShot(this);
        if (null != bitmap) {
            mBack.setVisibility(View.VISIBLE);
            mShare.setVisibility(View.VISIBLE);
            mSavePhoto.setVisibility(View.VISIBLE);
        }

        // Images go into a FaceScore subfolder of FileUtil's image directory. mkdir creates only
        // this last level, so the parent directory must already exist.
        File appDir = new File(FileUtil.getImgFileDir(), "FaceScore");
        if (!appDir.exists()) {
            appDir.mkdir();
        }

        // The path returned by savePhotoJPG is handed to the share dialog as the local image.
        String imagePath = ImageUtil.savePhotoJPG(bitmap, appDir.getAbsolutePath());
        showShare(imagePath);
    }

    /**
     * Builds the share card from a fixed title, a text holding the user's nickname, grade and
     * score, a link, and the saved screenshot's local path.
     */
    private void showShare(String img) {
        OnekeyShare oks = new OnekeyShare();
        //关闭sso授权
        oks.disableSSOWhenAuthorize();

        oks.setTitle("颜值测试");
        oks.setText(String.format("%s的颜值等级是%s,分数是%s,快来星途测一测吧！",
                App.getApp().getUserEntity().getNickname(), sScoreGrade, sScoreFraction));
        oks.setUrl("http://www.xingtu.example/");
        // 本地图片路径
        oks.setImagePath(img);
        //启动分享
        oks.show(this);
    }

}
