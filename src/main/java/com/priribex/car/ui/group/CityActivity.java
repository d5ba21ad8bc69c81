/*
 * Reuses the province list of AddressProvinceActivity to pick a province, returned to the caller
 * under extra "string".
 */
package com.priribex.car.ui.group;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.priribex.car.ui.personal.person.AddressProvinceActivity;
import com.priribex.car.utils.JumpUtil;

/**
 * 车友会省份选择：返回 "string" = 选中的省份，未选择时原样返回当前省份
 */
public class CityActivity extends AddressProvinceActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This is set up front so that backing out still returns the incoming province, with
        // RESULT_CANCELED.
        setResult(RESULT_CANCELED, new Intent().putExtra("string", getIntent().getStringExtra("string")));
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The list items must be Strings for this cast; the choice replaces the default result
        // before the screen closes.
        setResult(RESULT_OK, new Intent().putExtra("string", (String) parent.getItemAtPosition(position)));
        JumpUtil.newInstance().finishRightTrans(this);
    }
}
