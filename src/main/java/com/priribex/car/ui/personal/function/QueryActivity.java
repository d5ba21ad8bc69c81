/*
 * Lets the user look up traffic violations for a vehicle in a chosen city and opens a result
 * screen when the lookup succeeds. The launching Intent supplies the city, the plate prefix and
 * per-city rules saying whether the engine and frame numbers are needed and how many trailing
 * characters to enter. onCreate binds the views, reads those extras, then uses them to set input
 * hints and disable fields the city does not need. Tapping query validates the plate, engine and
 * frame inputs in a fixed order before posting the form. The JSON reply is parsed and either
 * forwarded to QueryResultActivity or shown as a toast.
 */
package com.priribex.car.ui.personal.function;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.lzy.okhttputils.OkHttpUtils;
import com.lzy.okhttputils.callback.StringCallback;
import com.priribex.car.R;
import com.priribex.car.base.BaseActivity;
import com.priribex.car.entity.CommonEntity;
import com.priribex.car.entity.EndorsementEntity;
import com.priribex.car.ui.personal.function.function2.QueryResultActivity;
import com.priribex.car.ui.personal.person.AddressProvinceActivity;
import com.priribex.car.uri.NetConfig;
import com.priribex.car.utils.JumpUtil;
import com.priribex.car.utils.KeyBoardUtil;
import com.priribex.car.utils.StringUtil;
import com.priribex.car.utils.ToastUtil;

import okhttp3.Call;
import okhttp3.Response;

public class QueryActivity extends BaseActivity implements View.OnClickListener {
    private ImageView mBack;
    private TextView mCityData, mProvinceShorthand, mQuery;
    private EditText mNumberPlates, mEngineNumber, mVIN;
    private RelativeLayout mClickCity;
    /**
     * Values copied from the launching Intent. When mEngine or mClassa is "1" that number is
     * required. mEngineno and mClassno give how many trailing characters to enter, and "0" means
     * the whole number.
     */
    private String mCityName, mCity_code, mAbbr, mClassa, mClassno, mEngine, mEngineno;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_person_fun_query);
        initView();
        // Must run after initData, because setData reads the rule fields that initData fills from
        // the Intent.
        initData();
        setData();
        setListener();
    }

    private void setListener() {
        mBack.setOnClickListener(this);
        mQuery.setOnClickListener(this);
        mClickCity.setOnClickListener(this);
        mProvinceShorthand.setOnClickListener(this);
    }

    /**
     * Turns the city's rules into field hints. Example: Engine "1" with Engineno "6" gives the
     * hint asking for the last 6 engine characters. Engine "0" disables the engine field. When an
     * extra is absent its field keeps the default hint and stays enabled.
     */
    private void setData() {
        if (!TextUtils.isEmpty(mAbbr)) {
            mProvinceShorthand.setText(mAbbr);
        }
        if (!TextUtils.isEmpty(mEngine)) {
            if (mEngine.equals("1")) {
                if (mEngineno.equals("0")) {
                    mEngineNumber.setHint("需要全部发动机号");
                } else {
                    mEngineNumber.setHint("需要发动机号后 " + mEngineno + " 位");
                }
            } else {
                mEngineNumber.setHint("不需要发动机号");
                setNotChanged(mEngineNumber);
            }
        }
        if (!TextUtils.isEmpty(mClassa)) {
            if (mClassa.equals("1")) {
                if (mClassno.equals("0")) {
                    mVIN.setHint("需要全部车架号");
                } else {
                    mVIN.setHint("需要车架号后 " + mClassno + " 位");
                }
            } else {
                mVIN.setHint("不需要车架号");
                setNotChanged(mVIN);
            }
        }
    }

    private void initData() {
        Intent intent = getIntent();
        mCityName = intent.getStringExtra("City_name");
        mQuery.setText("查询");
        mCityData.setText(mCityName);
        // Enables all three inputs before setData runs, so only the fields setData explicitly
        // locks end up disabled.
        setCanChanged(mNumberPlates, mEngineNumber, mVIN);
        mCity_code = intent.getStringExtra("City_code");
        mAbbr = intent.getStringExtra("abbr");
        mClassa = intent.getStringExtra("Classa");
        mClassno = intent.getStringExtra("Classno");
        mEngine = intent.getStringExtra("Engine");
        mEngineno = intent.getStringExtra("Engineno");
    }

    private void initView() {
        mBack = (ImageView) findViewById(R.id.iv_endorsement_back);
        mQuery = (TextView) findViewById(R.id.tv_endorsement_query);
        mClickCity = (RelativeLayout) findViewById(R.id.rl_est_city);
        mCityData = (TextView) findViewById(R.id.tv_est_cityData);
        mProvinceShorthand = (TextView) findViewById(R.id.tv_est_provinceShorthand);
        mNumberPlates = (EditText) findViewById(R.id.et_est_numberPlates);
        mEngineNumber = (EditText) findViewById(R.id.et_est_engineNo);
        mVIN = (EditText) findViewById(R.id.et_est_VIN);
    }

    @Override
    public void onClick(View v) {
        // Each case hides the keyboard or starts work for one of the four views registered in
        // setListener.
        if (v != null) {
            switch (v.getId()) {
                case R.id.iv_endorsement_back:
                    // The keyboard is closed once for each of the three inputs, whichever one
                    // holds focus, before the screen finishes with its slide-out transition.
                    KeyBoardUtil.closeKeyBord(mNumberPlates, QueryActivity.this);
                    KeyBoardUtil.closeKeyBord(mEngineNumber, QueryActivity.this);
                    KeyBoardUtil.closeKeyBord(mVIN, QueryActivity.this);
                    JumpUtil.newInstance().finishRightTrans(this);
                    break;
                case R.id.rl_est_city:
                    aboutNetCityList();
                    break;
                case R.id.tv_est_provinceShorthand:
                    ToastUtil.showShortToast("简称");
                    break;
                case R.id.tv_endorsement_query:
                    // A query needs the city name from the Intent. Without it the request would go
                    // out with no city.
                    if (TextUtils.isEmpty(mCityName)) {
                        ToastUtil.showShortToast("请选择城市！");
                    } else {
                        aboutQuery();
                    }
                    break;
            }
        }
    }

    private void aboutNetCityList() {
        // The static request type is written before the province picker opens, so any screen that
        // reads it afterwards sees "search_address".
        CommonEntity.requestType = "search_address";
        JumpUtil.newInstance().jumpRight(QueryActivity.this, AddressProvinceActivity.class);
    }

    /**
     * The checks run in order and stop at the first failure. All three inputs are checked for
     * stray characters before any required-field emptiness check. Only the plate must always be
     * non-empty.
     */
    private void aboutQuery() {
        String numberPlates = mNumberPlates.getText().toString();
        if (TextUtils.isEmpty(numberPlates)) {                                                           //车牌号非空判断
            ToastUtil.showShortToast("车牌号不能为空");
        } else if (numberPlates.length() != 6) {                                                         //车牌号长度判断
            ToastUtil.showShortToast("车牌号长度不正确");
        } else if (!StringUtil.isLetterOrDigit(numberPlates)) {                                          //车牌号中是否含有其他符号
            ToastUtil.showShortToast("车牌号中含有其他字符");
        } else {
            String engineNumber = mEngineNumber.getText().toString();
            if (!StringUtil.isLetterOrDigit(engineNumber)) {                                            //发动机号是否含有其他符号
                ToastUtil.showShortToast("发动机号中含有其他字符");
            } else {
                String vin = mVIN.getText().toString();
                if (!StringUtil.isLetterOrDigit(vin)) {                                                      //车架号含有其他字符判断
                    ToastUtil.showShortToast("车架号中含有其他字符");
                } else {
                    // The engine and frame numbers must be non-empty only when the city rule is
                    // "1". Putting the constant first keeps the check working when the extra was
                    // absent and the field is null.
                    if ("1".equals(mEngine) && TextUtils.isEmpty(engineNumber)) {                           //发动机号空的判断
                        ToastUtil.showShortToast("发动机号不能为空");
                    } else {
                        if ("1".equals(mClassa) && TextUtils.isEmpty(vin)) {                                //车架号空的判断
                            ToastUtil.showShortToast("车架号不能为空");
                        } else {
                            aboutToQuery(numberPlates, engineNumber, vin);
                        }
                    }
                }
            }
        }
    }

    /**
     * Sends the form as a POST tagged with this activity. The full plate is the province prefix
     * plus the six typed characters, and an empty engine or frame number is still sent as an empty
     * parameter.
     */
    private void aboutToQuery(String numberPlates, String engineNumber, String vin) {
        OkHttpUtils.post(NetConfig.VIOLATION_QUERY)
                .tag(QueryActivity.this)
                .params("dtype", "json")
                .params("callback", "")
                .params("city", mCity_code)
                .params("hphm", mAbbr + numberPlates)
                .params("hpzl", "02")
                .params("engineno", engineNumber)
                .params("classno", vin)
                .params("key", "YOUR_JUHE_API_KEY")
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(String s, Call call, Response response) {
                        Gson gson = new Gson();
                        EndorsementEntity endorsementEntity = gson.fromJson(s, EndorsementEntity.class);
                        String resultcode = endorsementEntity.getResultcode();
                        int error_code = endorsementEntity.getError_code();
                        // A result code of "200" means success and forwards the whole parsed
                        // entity. Otherwise each listed error code shows its own toast, and any
                        // other code shows nothing.
                        if (resultcode.equals("200")) {
                            jumpEndorsementResult(endorsementEntity);
                        } else if (error_code == 203602) {
                            ToastUtil.showShortToast("车辆信息不存在");
                        } else if (error_code == 203603) {
                            ToastUtil.showShortToast("网络错误请重试");
                        } else if (error_code == 203604) {
                            ToastUtil.showShortToast("传递参数的格式不正确");
                        } else if (error_code == 203605) {
                            ToastUtil.showShortToast("没找到此城市代码或该城市正在维护");
                        } else if (error_code == 203606) {
                            ToastUtil.showShortToast("车辆信息错误,请确认输入的信息正确");
                        } else if (error_code == 203607) {
                            ToastUtil.showShortToast("交管局网络原因暂时无法查询");
                        } else if (error_code == 203608) {
                            ToastUtil.showShortToast("您好,你所查询的城市正在维护或未开通查询");
                        }
                    }

                    @Override
                    public void onError(Call call, Response response, Exception e) {
                        super.onError(call, response, e);
                        // Transport-level failures, as opposed to error codes in a parsed reply,
                        // end up here and show the shared no-network toast.
                        ToastUtil.noNAR();
                    }
                });
    }

    private void jumpEndorsementResult(EndorsementEntity endorsementEntity) {
        Intent intent = new Intent(QueryActivity.this, QueryResultActivity.class);
        // The whole parsed reply is handed over as one extra under "parcelable_result". The result
        // screen reads it back under that key.
        intent.putExtra("parcelable_result", endorsementEntity);
        startActivity(intent);
        overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
    }

    /**
     * Makes each given field non-clickable and disabled. setData uses it for numbers the city does
     * not need.
     */
    private void setNotChanged(EditText... edit) {
        for (EditText anEdit : edit) {
            anEdit.setClickable(false);
            anEdit.setEnabled(false);
        }
    }

    private void setCanChanged(EditText... edit) {
        for (EditText anEdit : edit) {
            anEdit.setClickable(true);
            anEdit.setEnabled(true);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels requests still carrying the tag set in aboutToQuery, now that the activity is
        // going away.
        OkHttpUtils.getInstance().cancelTag(this);
    }
}
