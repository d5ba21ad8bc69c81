/*
 * Filters a city list passed in the intent as the user types. Outside the search_address mode, it
 * also shows a history of chosen city names kept in the SEARCHInfo preferences. Each text change
 * calls searchCity, which either rebuilds the RecyclerView with a new CityAdapter over the matches
 * or, on empty input, falls back to the history view. The activity registers itself as each
 * adapter's CityHistory listener, so addCityNameHistory adds a name to the in-memory set and
 * writes the whole set back. CommonEntity.requestType decides whether the history header is hidden
 * and whether back also opens PersonalActivity.
 */
package com.priribex.car.ui.personal.function.function2;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.priribex.car.R;
import com.priribex.car.adapter.CityAdapter;
import com.priribex.car.base.BaseActivity;
import com.priribex.car.entity.CommonEntity;
import com.priribex.car.entity.address.CityBean;
import com.priribex.car.inter.CityHistory;
import com.priribex.car.ui.personal.PersonalActivity;
import com.priribex.car.utils.JumpUtil;
import com.priribex.car.utils.L;
import com.priribex.car.view.OrdinaryDialog;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class SearchActivity extends BaseActivity implements View.OnClickListener, CityHistory {

    private TextView mQuit;
    private EditText mContent;
    private ImageView mClose;
    private ImageView mCloseHistory;
    /**
     * History header. It is visible only when createAdapter lists history (type 0) and the mode is
     * not search_address.
     */
    private RelativeLayout mHideView;
    private TextView notFoundView;
    private RecyclerView mRv;
    private CityAdapter mCityAdapter;
    private LinearLayoutManager mLayoutManager;
    /**
     * Full city list from the intent. searchCity iterates it directly, so the extra must be
     * present.
     */
    private ArrayList<CityBean> mCityList;
    /**
     * List copy of the history set for indexed access. Its order follows HashSet iteration, so it
     * has no defined order.
     */
    private List<String> mShowHistoryData;
    private SharedPreferences mSearchHistory;
    /**
     * In-memory history that is kept in step with the preferences. delCityHistory clears it, and
     * addCityNameHistory grows it.
     */
    private Set<String> mCityHistoryDataSet;
    /**
     * Preferences file name and the key under which the history string set is stored.
     */
    private static final String SEARCH_INFO = "SEARCHInfo";
    private static final String NAME = "CityName";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_person_updata_search);
        initView();
        initData();
        setData();
        setListener();
    }


    private void setListener() {
        mQuit.setOnClickListener(this);
        mClose.setOnClickListener(this);
        mCloseHistory.setOnClickListener(this);
        mContent.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                // Every keystroke runs a full linear scan of mCityList.
                searchCity(charSequence);
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
        mContent.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // The search key or Enter applies the same filter to the trimmed text. Returning
                // true consumes the event, including empty input, where only a toast is shown.
                String searchStr = mContent.getText().toString().trim();
                boolean handled = false;
                if(actionId == EditorInfo.IME_ACTION_SEARCH ||
                        (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)){
                    if(!TextUtils.isEmpty(searchStr)){
                        searchCity(searchStr);
                        L.e("setOnEditorActionListener 查阅关键字"+searchStr);
                        handled = true;
                    }else{
                        Toast.makeText(SearchActivity.this,"请输入关键字",Toast.LENGTH_SHORT).show();
                        handled = true;
                    }
                }
                return handled;
            }
        });
    }

    private void searchCity(CharSequence charSequence) {
        // Matching is a plain substring test on getCn. For example, a two-character fragment lists
        // every city whose name contains those two characters in that order.
        if (charSequence.length() != 0) {
            mClose.setVisibility(View.VISIBLE);
            List<CityBean> searchedCityData = new ArrayList<>();
            for (int i = 0; i < mCityList.size(); i++) {
                if (mCityList.get(i).getCn().contains(charSequence)) {
                    searchedCityData.add(mCityList.get(i));
                }
            }
            // Matches replace the adapter with the header hidden. With no match, the not-found
            // label is shown and the current adapter is left as it was.
            if (!searchedCityData.isEmpty() && searchedCityData.size() > 0) {
                createAdapter(searchedCityData, 1);
            } else {
                notFoundView.setVisibility(View.VISIBLE);
            }
        } else {
            mClose.setVisibility(View.GONE);
            // CommonEntity.requestType must be set before this screen opens, because calling
            // equals on null throws.
            if (CommonEntity.requestType.equals("search_address")) {
                mHideView.setVisibility(View.GONE);
            } else {
                aboutHistoryData();
            }
        }
    }

    private void setData() {
        mRv.setLayoutManager(mLayoutManager);
        mCityAdapter.setCityHistoryListener(this);
        if (CommonEntity.requestType.equals("search_address")) {
            mHideView.setVisibility(View.GONE);
        } else {
            aboutHistoryData();
        }

    }

    /**
     * Turns each stored name into a CityBean with only cn set and lists them with the header
     * visible. With no history, it installs an adapter over null with the header hidden.
     */
    private void aboutHistoryData() {
        if (!mCityHistoryDataSet.isEmpty() && mCityHistoryDataSet.size() > 0) {
            mShowHistoryData.clear();
            mShowHistoryData.addAll(mCityHistoryDataSet);
            List<CityBean> cityBeanList = new ArrayList<>();
            for (int i = 0; i < mShowHistoryData.size(); i++) {
                CityBean cityBean = new CityBean();
                cityBean.setCn(mShowHistoryData.get(i));
                cityBeanList.add(cityBean);
            }
            createAdapter(cityBeanList, 0);
        } else {
            createAdapter(null, 1);

        }
    }


    /**
     * Type 0 shows the header, type 1 hides it, and any other value leaves it unchanged. A fresh
     * adapter is built on every call, with this activity as its history listener. In
     * search_address mode, the final check hides the header and the not-found label again,
     * overriding the type.
     */
    private void createAdapter(List<CityBean> cityData, int type) {
        if (type == 0) {
            mHideView.setVisibility(View.VISIBLE);
        } else if (type == 1) {
            mHideView.setVisibility(View.GONE);
        }
        notFoundView.setVisibility(View.GONE);
        CityAdapter cityAdapter = new CityAdapter(SearchActivity.this, cityData);
        cityAdapter.setCityHistoryListener(this);
        mRv.setAdapter(cityAdapter);
        if (CommonEntity.requestType.equals("search_address")) {
            mHideView.setVisibility(View.GONE);
            notFoundView.setVisibility(View.GONE);
        }

    }

    private void initData() {
        // Loads the city list and the stored history. setData and the search callbacks depend on
        // these fields.
        mCityList = getIntent().getParcelableArrayListExtra("cityList");
        mCityAdapter = new CityAdapter(this);
        mLayoutManager = new LinearLayoutManager(this);
        mShowHistoryData = new ArrayList<>();
        mSearchHistory = getSharedPreferences(SEARCH_INFO, MODE_APPEND);
        // The set returned by getStringSet must not be modified, so it is copied into a HashSet
        // that the activity can add to and clear.
        mCityHistoryDataSet = new HashSet<String>(mSearchHistory.getStringSet(NAME, new HashSet<String>()));

    }

    private void initView() {
        mQuit = findViewById(R.id.tv_search_quit);
        mContent = findViewById(R.id.et_search_content);
        mClose = findViewById(R.id.iv_search_close);
        mCloseHistory = findViewById(R.id.iv_search_closeHistory);
        mHideView = findViewById(R.id.rl_search_hideView);
        notFoundView = findViewById(R.id.tv_search_notFoundView);
        mRv = findViewById(R.id.rv_search_recyclerView);

    }

    @Override
    public void onClick(View v) {
        if (v != null) {
            switch (v.getId()) {
                case R.id.tv_search_quit:
                    JumpUtil.newInstance().finishRightTrans(this);
                    break;
                case R.id.iv_search_close:
                    // Clearing the text fires onTextChanged with empty input, which hides the
                    // clear icon and restores the history view.
                    mContent.setText("");
                    break;
                case R.id.iv_search_closeHistory:
                    // Asks for confirmation. Only the yes button deletes the history, and both
                    // buttons dismiss the dialog.
                    OrdinaryDialog ordinaryDialog = OrdinaryDialog.newInstance(this).setMessage1("是否清空历史记录").showDialog();
                    ordinaryDialog.setYesOnclickListener(new OrdinaryDialog.onYesOnclickListener() {
                        @Override
                        public void onYesClick() {
                            delCityHistory();
                            ordinaryDialog.dismiss();
                        }
                    });

                    ordinaryDialog.setNoOnclickListener(new OrdinaryDialog.onNoOnclickListener() {
                        @Override
                        public void onNoClick() {
                            ordinaryDialog.dismiss();
                        }
                    });
                    break;
            }
        }
    }


    @Override
    public void onBackPressed() {
        // In update_address mode, back also starts PersonalActivity with a left transition before
        // the default handling finishes this screen.
        if (CommonEntity.requestType.equals("update_address")) {
            JumpUtil.newInstance().jumpLeft(this, PersonalActivity.class);
        }
        super.onBackPressed();
    }

    /**
     * edit.clear removes every key in SEARCHInfo, not only CityName. The in-memory set and the
     * list are reset only if the commit succeeded.
     */
    private void delCityHistory() {
        SharedPreferences.Editor edit = mSearchHistory.edit();
        edit.clear();
        boolean commit = edit.commit();
        if (commit) {
            mCityHistoryDataSet.clear();
            mCityAdapter.clear();
            createAdapter(null, 1);
        }
    }

    /**
     * Called by the adapter's history listener. Each call writes the whole set back to the
     * preferences.
     */
    @Override
    public void addCityNameHistory(String cityName) {
        // A name already in the set is not added a second time, so the history holds each city
        // once.
        if (!mCityHistoryDataSet.contains(cityName)) {
            mCityHistoryDataSet.add(cityName);
        }
        SharedPreferences.Editor edit = mSearchHistory.edit();
        edit.putStringSet(NAME, mCityHistoryDataSet);
        // commit writes synchronously, so the stored set matches memory when this returns.
        edit.commit();
    }
}
