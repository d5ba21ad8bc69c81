/*
 * Lets the user pick one of six violation types and then returns to ViolationActivity. Every tap
 * first copies the num, address and describe extras of the launching intent into the "isData"
 * preferences. A type tap then stores the tapped label's text under "type" in "isType", while the
 * back arrow stores no type. Each path starts ViolationActivity with a left transition and
 * finishes this screen, so the choice travels through preferences rather than an activity result.
 */
package com.priribex.car.ui.personal.function.function2;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.priribex.car.R;
import com.priribex.car.ui.personal.function.ViolationActivity;
import com.priribex.car.utils.JumpUtil;

public class CarViolationType extends AppCompatActivity implements View.OnClickListener {
    /**
     * Six option labels whose displayed text is the value saved as the type. mImage is the back
     * arrow.
     */
    private TextView mOne;
    private TextView mTwo;
    private TextView mThree;
    private TextView mFour;
    private TextView mFive;
    private TextView mSix;
    private ImageView mImage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_car_violation_type);
        // initView must run before setListener, because the listeners are attached to the views it
        // looks up.
        initView();
        setListener();
    }

    private void setListener() {
        mOne.setOnClickListener(this);
        mTwo.setOnClickListener(this);
        mThree.setOnClickListener(this);
        mFour.setOnClickListener(this);
        mFive.setOnClickListener(this);
        mSix.setOnClickListener(this);
        mImage.setOnClickListener(this);
    }

    private void initView() {
        mOne = (TextView) findViewById(R.id.tv_A);
        mTwo = (TextView) findViewById(R.id.tv_B);
        mThree = (TextView) findViewById(R.id.tv_C);
        mFour = (TextView) findViewById(R.id.tv_D);
        mFive = (TextView) findViewById(R.id.tv_E);
        mSix = (TextView) findViewById(R.id.tv_F);
        mImage = (ImageView) findViewById(R.id.iv_car_violationtype_back);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_car_violationtype_back:
                // The form extras are saved on this path too, so the isData values are rewritten
                // on every way out of the screen.
                saveFormData();
                JumpUtil.newInstance().jumpLeft(this, ViolationActivity.class);
                finish();
                break;
            case R.id.tv_A:
                saveFormData();
                // The label text itself is stored, so editing a string in the layout changes the
                // saved type value.
                setType(mOne.getText().toString());
                break;
            case R.id.tv_B:
                saveFormData();
                setType(mTwo.getText().toString());
                break;
            case R.id.tv_C:
                saveFormData();
                setType(mThree.getText().toString());
                break;
            case R.id.tv_D:
                saveFormData();
                setType(mFour.getText().toString());
                break;
            case R.id.tv_E:
                saveFormData();
                setType(mFive.getText().toString());
                break;
            case R.id.tv_F:
                saveFormData();
                setType(mSix.getText().toString());
                break;

        }

    }

    /**
     * Persists the chosen type, then leaves for ViolationActivity and finishes. Each caller runs
     * saveFormData first.
     */
    private void setType(String type) {
        SharedPreferences sPreferences = getSharedPreferences("isType", MODE_MULTI_PROCESS);
        SharedPreferences.Editor editor = sPreferences.edit();
        editor.putString("type", type);
        // commit writes synchronously, so the value is stored before the next activity is started
        // and this one finishes.
        editor.commit();
        JumpUtil.newInstance().jumpLeft(this, ViolationActivity.class);
        finish();


    }

    /**
     * Requires the launching intent to carry an extras bundle. The three extras are re-saved under
     * keys with an "s" prefix.
     */
    public void saveFormData() {
        Bundle extras = getIntent().getExtras();
        String num = extras.getString("num");
        String address = extras.getString("address");
        String describe = extras.getString("describe");
        /*存入回填数据*/
        SharedPreferences sPreferences = getSharedPreferences("isData", MODE_MULTI_PROCESS);
        SharedPreferences.Editor editor = sPreferences.edit();
        editor.putString("snum", num);
        editor.putString("saddress", address);
        editor.putString("sdescribe", describe);
        editor.commit();

    }
}
