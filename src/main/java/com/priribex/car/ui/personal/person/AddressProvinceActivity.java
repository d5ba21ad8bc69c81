/*
 * Shows the provinces sorted by pinyin and, on a tap, opens the city search screen with that
 * province's cities. initData loads the provinces, gives each its uppercase pinyin, sorts by it
 * and builds the list adapter. onItemClick and onTouchLetterChanged then use list row positions as
 * indexes into mProvinces, so the rows must stay in mProvinces order.
 */
package com.priribex.car.ui.personal.person;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.priribex.car.R;
import com.priribex.car.base.BaseActivity;
import com.priribex.car.entity.CommonEntity;
import com.priribex.car.entity.address.CityBean;
import com.priribex.car.entity.address.ProvinceBean;
import com.priribex.car.ui.personal.function.function2.SearchActivity;
import com.priribex.car.utils.DataSourceGetUtil;
import com.priribex.car.utils.JumpUtil;
import com.priribex.car.utils.ParseWeatherUtil;
import com.priribex.car.utils.PinyinUtil;
import com.priribex.car.view.SideBarView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * 选择省份：按拼音排序的省份列表，选中后进入该省城市的搜索界面
 */
public class AddressProvinceActivity extends BaseActivity implements View.OnClickListener,
        AdapterView.OnItemClickListener, SideBarView.OnTouchLetterChangedListener {

    private ListView mListView;
    /**
     * Sorted by pinyin in initData; list row positions are used directly as indexes into this
     * list.
     */
    private List<ProvinceBean> mProvinces;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_province_list);
        initView();
        initData();
    }

    private void initView() {
        ((TextView) findViewById(R.id.tv_plainTitle_title)).setText("选择省份");
        findViewById(R.id.iv_plainTitle_back).setOnClickListener(this);
        ((SideBarView) findViewById(R.id.sbv_province_bar)).setOnTouchLetterChangedListener(this);
        mListView = findViewById(R.id.lv_province_listView);
        mListView.setOnItemClickListener(this);
    }

    private void initData() {
        mProvinces = ParseWeatherUtil.parseXMLTool(this);
        for (ProvinceBean province : mProvinces) {
            // The same pinyin key serves both for sorting and for side-bar letter matching.
            province.setPyCity(PinyinUtil.getPinyin(province.getTarget()));
        }
        // Must run before the adapter is built, so that row order and mProvinces order agree.
        Collections.sort(mProvinces, new Comparator<ProvinceBean>() {
            @Override
            public int compare(ProvinceBean p1, ProvinceBean p2) {
                return p1.getPyCity().compareTo(p2.getPyCity());
            }
        });
        mListView.setAdapter(new ArrayAdapter<>(this, R.layout.item_city, R.id.tv_city_name,
                DataSourceGetUtil.getProvinceDataSource(mProvinces)));
    }

    @Override
    public void onClick(View v) {
        JumpUtil.newInstance().finishRightTrans(this);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Bundle bundle = new Bundle();
        // Bundle only accepts an ArrayList here, so the city list is copied into one.
        bundle.putParcelableArrayList("cityList", new ArrayList<CityBean>(mProvinces.get(position).getCities()));
        JumpUtil.newInstance().jumpRight(this, SearchActivity.class, bundle);
        // 更新地址时城市界面最终回到个人资料页，不再返回此处
        if ("update_address".equals(CommonEntity.requestType)) {
            finish();
        }
    }

    @Override
    public void onTouchLetterChanged(String letter) {
        for (int i = 0; i < mProvinces.size(); i++) {
            // "↑" matches on the first pass and jumps to row 0. Any other letter selects the first
            // province whose pinyin starts with it, ignoring case; for example "s" finds the first
            // "S…" entry. No match leaves the list where it is.
            if ("↑".equals(letter) || mProvinces.get(i).getPyCity().substring(0, 1).equalsIgnoreCase(letter)) {
                mListView.setSelection(i);
                break;
            }
        }
    }
}
