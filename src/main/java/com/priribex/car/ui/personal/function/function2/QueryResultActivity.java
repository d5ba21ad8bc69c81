/*
 * Displays the violation records of one vehicle from an EndorsementEntity received as a Parcelable
 * extra. setData copies the result's record list and sorts it, using a ListsBean instance as the
 * comparator. It then inflates one row per record into the UnderLineLinearLayout and shows the
 * scroll view; an empty list shows the empty label instead. A missing entity shows a toast and an
 * empty-state message and hides the plate field. The plate number, when present, is formatted by
 * StringUtil before display.
 */
package com.priribex.car.ui.personal.function.function2;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.priribex.car.R;
import com.priribex.car.base.BaseActivity;
import com.priribex.car.entity.EndorsementEntity;
import com.priribex.car.utils.JumpUtil;
import com.priribex.car.utils.StringUtil;
import com.priribex.car.utils.ToastUtil;
import com.priribex.car.view.UnderLineLinearLayout;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class QueryResultActivity extends BaseActivity implements View.OnClickListener {


    private ImageView mBack;
    private TextView mHphm;
    private UnderLineLinearLayout mUnderlineLayout;
    private ScrollView mScrollView;
    private TextView mQueryEmpty;
    /**
     * Null when the "parcelable_result" extra is absent; setData treats that as the no-data case.
     */
    private EndorsementEntity mEndorsementEntity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_person_fun_query_result);
        initView();
        // initData must run before setData, which reads the entity it loads.
        initData();
        setData();
        setListener();
    }


    private void setListener() {
        mBack.setOnClickListener(this);
    }


    private void setData() {
        if (mEndorsementEntity != null) {
            EndorsementEntity.ResultBean resultBean = mEndorsementEntity.getResult();
            String hphm = resultBean.getHphm();
            // Copying into a new ArrayList means the sort reorders only this copy, not the
            // entity's own list.
            ArrayList<EndorsementEntity.ResultBean.ListsBean> arrayList = new ArrayList<>();
            List<EndorsementEntity.ResultBean.ListsBean> lists = resultBean.getLists();
            // getLists must not return null here. Only an empty list reaches the empty-state
            // branch.
            if (lists.size() > 0) {
                for (int i = 0; i < lists.size(); i++) {
                    arrayList.add(lists.get(i));
                }

                // ListsBean also acts as a Comparator, so a fresh instance supplies the ordering.
                // Rows are added to the layout in the sorted order.
                EndorsementEntity.ResultBean.ListsBean comparator = new EndorsementEntity.ResultBean.ListsBean();
                Collections.sort(arrayList, comparator);
                for (int j = 0; j < arrayList.size(); j++) {
                    EndorsementEntity.ResultBean.ListsBean bean = arrayList.get(j);
                    String date = bean.getDate();
                    String area = bean.getArea();
                    String act = bean.getAct();
                    String fen = bean.getFen();
                    String money = bean.getMoney();
                    String handled = bean.getHandled();
                    addItem(date, area, act, fen, money, handled);
                }
                // Non-empty results show the scrolling list and hide the empty label; the else
                // branch does the reverse.
                mScrollView.setVisibility(View.VISIBLE);
                mQueryEmpty.setVisibility(View.GONE);
            } else {
                mScrollView.setVisibility(View.GONE);
                mQueryEmpty.setVisibility(View.VISIBLE);
            }
            if (hphm != null) {
                // With no plate number, the plate view keeps its layout text.
                mHphm.setText(StringUtil.getLicensePlateDispose(hphm));
            }
        } else {
            ToastUtil.showShortToast("查询信息为空，请稍候再试");
            mScrollView.setVisibility(View.GONE);
            mHphm.setVisibility(View.GONE);
            mQueryEmpty.setVisibility(View.VISIBLE);
            mQueryEmpty.setText("查询信息为空，请稍候再试~");
        }

    }


    private void initData() {
        mEndorsementEntity = getIntent().getParcelableExtra("parcelable_result");
    }

    private void initView() {
        mBack = findViewById(R.id.iv_queryResult_back);
        mHphm = findViewById(R.id.tv_queryResult_hphm);
        mUnderlineLayout = findViewById(R.id.underline_layout);
        mScrollView = findViewById(R.id.sv_queryResult_scroll);
        mQueryEmpty = findViewById(R.id.tv_queryResult_empty);
    }

    /**
     * Inflates one record row against the container so it gets layout params, but with
     * attachToRoot false so it can be filled first. It sets five text fields and the handled
     * badge, then appends the row.
     */
    private void addItem(String time, String area, String act, String fen, String money, String handled) {
        View v = LayoutInflater.from(this).
                inflate(R.layout.item_person_vertical, mUnderlineLayout, false);
        TextView tx_action_time = v.findViewById(R.id.tx_action_time);
        TextView tx_action_area = v.findViewById(R.id.tx_action_area);
        TextView tx_action_act = v.findViewById(R.id.tx_action_act);
        TextView tx_action_fen = v.findViewById(R.id.tx_action_fen);
        TextView tx_action_money = v.findViewById(R.id.tx_action_money);
        tx_action_time.setText(time);
        tx_action_area.setText(area);
        tx_action_act.setText(act);
        tx_action_fen.setText(fen);
        tx_action_money.setText(money);
        // "1" shows the badge with the processed label, and "2" shows it in red with the
        // unprocessed label. Any other value hides the badge. A switch on a null string throws
        // NullPointerException.
        switch (handled) {
            case "1":
                v.findViewById(R.id.ll_queryResult_handled).setVisibility(View.VISIBLE);
                ((TextView) v.findViewById(R.id.tx_action_handled)).setText("已处理");
                break;
            case "2":
                v.findViewById(R.id.ll_queryResult_handled).setVisibility(View.VISIBLE);
                ((TextView) v.findViewById(R.id.tx_action_handled)).setTextColor(Color.RED);
                ((TextView) v.findViewById(R.id.tx_action_handled)).setText("未处理");
                break;
            default:
                v.findViewById(R.id.ll_queryResult_handled).setVisibility(View.GONE);
                break;
        }

        mUnderlineLayout.addView(v);
    }

    @Override
    public void onClick(View v) {
        if (v != null) {
            switch (v.getId()) {
                case R.id.iv_queryResult_back:
                    // The back arrow closes the screen with a right-side transition.
                    JumpUtil.newInstance().finishRightTrans(this);
                    break;
            }
        }
    }
}
