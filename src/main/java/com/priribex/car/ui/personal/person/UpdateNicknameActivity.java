/*
 * Edits one text field of the logged-in user and saves it on the server, then in memory and in the
 * local database. Subclasses pick the field by overriding getTitleText, getKey, getValue and
 * setValue. initView prefills the box from the in-memory user, and update posts the trimmed text
 * under getKey(). The page closes only after a success code; any other result keeps it open with a
 * toast, so the user can retry.
 */
package com.priribex.car.ui.personal.person;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.lzy.okhttputils.OkHttpUtils;
import com.lzy.okhttputils.callback.StringCallback;
import com.priribex.car.App;
import com.priribex.car.R;
import com.priribex.car.base.BaseActivity;
import com.priribex.car.db.UserDao;
import com.priribex.car.entity.sql.UserEntity;
import com.priribex.car.uri.NetConfig;
import com.priribex.car.utils.JumpUtil;
import com.priribex.car.utils.ToastUtil;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 修改昵称（UpdateCharacterActivity 以同样方式修改个性签名）
 */
public class UpdateNicknameActivity extends BaseActivity implements View.OnClickListener {

    private EditText mContent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_update_text);
        initView();
    }

    private void initView() {
        ((TextView) findViewById(R.id.tv_plainTitle_title)).setText(getTitleText());
        findViewById(R.id.iv_plainTitle_back).setOnClickListener(this);
        findViewById(R.id.tv_updateText_save).setOnClickListener(this);
        mContent = findViewById(R.id.et_updateText_content);
        // Prefills from the in-memory user; getValue is an overridable hook, so subclasses show
        // their own field here.
        mContent.setText(getValue(App.getApp().getUserEntity()));
    }

    protected String getTitleText() {
        return "修改昵称";
    }

    /** users/update.do 的参数名 */
    protected String getKey() {
        return "us_nickname";
    }

    protected String getValue(UserEntity userEntity) {
        return userEntity.getNickname();
    }

    protected void setValue(UserEntity userEntity, String value) {
        userEntity.setNickname(value);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tv_updateText_save) {
            update(mContent.getText().toString().trim());
        } else {
            JumpUtil.newInstance().finishRightTrans(this);
        }
    }

    private void update(final String value) {
        // The input is already trimmed, so a string of spaces is rejected here without sending any
        // request.
        if (TextUtils.isEmpty(value)) {
            ToastUtil.showShortToast("内容不能为空");
            return;
        }
        final ProgressDialog dialog = ProgressDialog.show(this, null, "正在保存...");
        OkHttpUtils.post(NetConfig.PERSONAL_UPDATE).tag(this)
                .params("us_id", App.getApp().getUserEntity().get_id())
                .params(getKey(), value)
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(String s, Call call, Response response) {
                        dialog.dismiss();
                        try {
                            if (new JSONObject(s).getInt("code") == NetConfig.REQUEST_OK) {
                                // Both copies are updated, the in-memory user that other screens
                                // read and the stored record, so they agree after the save.
                                setValue(App.getApp().getUserEntity(), value);
                                UserDao userDao = new UserDao(UpdateNicknameActivity.this);
                                // Loads the stored user record, applies the same value through the
                                // setValue hook, writes it back, then closes the database.
                                UserEntity userEntity = userDao.userLogin();
                                setValue(userEntity, value);
                                userDao.upDate(userEntity);
                                userDao.closeDB();
                                JumpUtil.newInstance().finishRightTrans(UpdateNicknameActivity.this);
                                return;
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // Shown for a non-OK code and for a JSON parse failure; the page stays
                        // open.
                        ToastUtil.showShortToast("更改失败");
                    }

                    @Override
                    public void onError(Call call, Response response, Exception e) {
                        super.onError(call, response, e);
                        // The dialog is dismissed on network errors too, so it does not stay on
                        // screen.
                        dialog.dismiss();
                        ToastUtil.noNAR();
                    }
                });
    }
}
