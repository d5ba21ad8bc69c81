/*
 * Shows the user's cars, first from the local carport table and then from the server. The extra
 * chooses the mode: browse, add and delete, or pick the favourite car. Each action goes through
 * request(), which posts us_id, and ro_id when it is non-zero. On success it rewrites the table
 * and the list from the server's full car list.
 */
package com.priribex.car.ui.personal.function;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.google.gson.Gson;
import com.lzy.okhttputils.OkHttpUtils;
import com.lzy.okhttputils.callback.StringCallback;
import com.lzy.okhttputils.request.PostRequest;
import com.priribex.car.App;
import com.priribex.car.R;
import com.priribex.car.adapter.CarportAdapter;
import com.priribex.car.base.BaseActivity;
import com.priribex.car.db.CarDao;
import com.priribex.car.entity.CarportEntity;
import com.priribex.car.entity.sql.CarEntity;
import com.priribex.car.ui.personal.function.function2.AddCarActivity;
import com.priribex.car.uri.NetConfig;
import com.priribex.car.utils.JumpUtil;
import com.priribex.car.utils.RecyclerItemClickListener;
import com.priribex.car.utils.ToastUtil;
import com.priribex.car.view.OrdinaryDialog;

import java.util.List;

import okhttp3.Call;
import okhttp3.Response;

/**
 * 我的车库：extra "string" 为 "carport"（查看、添加、长按删除）或 "car"（点击选择个人资料展示的爱车）
 */
public class CarportActivity extends BaseActivity implements View.OnClickListener, RecyclerItemClickListener.OnItemClickListener {

    private CarportAdapter mAdapter;
    private List<CarEntity> mCars;
    /**
     * This is true only when the extra is exactly "car"; a missing or different extra gives the
     * garage mode.
     */
    private boolean isChooseCar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_carport);
        initView();
    }

    private void initView() {
        isChooseCar = "car".equals(getIntent().getStringExtra("string"));
        ((TextView) findViewById(R.id.tv_plainTitle_title)).setText(isChooseCar ? "选择爱车" : "我的车库");
        findViewById(R.id.iv_plainTitle_back).setOnClickListener(this);
        findViewById(R.id.tv_carport_add).setOnClickListener(this);
        RecyclerView recyclerView = findViewById(R.id.rv_carport_recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        mAdapter = new CarportAdapter(this);
        recyclerView.setAdapter(mAdapter);
        recyclerView.addOnItemTouchListener(new RecyclerItemClickListener(this, recyclerView, this));
    }

    /**
     * Runs on every return to the screen, for example back from AddCarActivity. The local rows are
     * shown at once, and then the server's look answer replaces them.
     */
    @Override
    protected void onStart() {
        super.onStart();
        CarDao carDao = new CarDao(this);
        showCars(carDao.find());
        carDao.closeDB();
        request(NetConfig.CARPORT_LOOK, 0);
    }

    private void showCars(List<CarEntity> cars) {
        // mCars must stay in the adapter's order, because clicks and long-presses index it by
        // position.
        mCars = cars;
        mAdapter.addAll(cars);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tv_carport_add) {
            JumpUtil.newInstance().jumpRight(this, AddCarActivity.class);
        } else {
            JumpUtil.newInstance().finishRightTrans(this);
        }
    }

    @Override
    public void onItemClick(View view, int position) {
        // In garage mode a click does nothing; picking a car is handled only in choose mode.
        if (isChooseCar) {
            request(NetConfig.CARPORT_UPDATE, mCars.get(position).getRo_id());
        }
    }

    @Override
    public void onItemLongClick(View view, final int position) {
        final OrdinaryDialog dialog = OrdinaryDialog.newInstance(this).setMessage1("确定删除此车辆吗").showDialog();
        dialog.setYesOnclickListener(new OrdinaryDialog.onYesOnclickListener() {
            @Override
            public void onYesClick() {
                // The row is looked up at confirm time by the position captured at long-press.
                request(NetConfig.CARPORT_DEL, mCars.get(position).getRo_id());
                dialog.dismiss();
            }
        });
        dialog.setNoOnclickListener(new OrdinaryDialog.onNoOnclickListener() {
            @Override
            public void onNoClick() {
                dialog.dismiss();
            }
        });
    }

    /**
     * role/look.do 查询，role/delete.do 删除该车，role/up.do 选为爱车（ro_car = 1）；
     * 均返回用户的全部车辆，据此重写 carport 表并刷新列表
     */
    private void request(final String url, int ro_id) {
        PostRequest request = OkHttpUtils.post(url).tag(this).params("us_id", App.getApp().getUserEntity().get_id());
        // 0 stands for "no car", as used by the look call, so only us_id is sent then.
        if (ro_id != 0) {
            request.params("ro_id", ro_id);
        }
        request.execute(new StringCallback() {
            @Override
            public void onSuccess(String s, Call call, Response response) {
                CarportEntity carportEntity = new Gson().fromJson(s, CarportEntity.class);
                // A null result (empty body) or any code other than REQUEST_OK leaves both the
                // table and the list unchanged.
                if (carportEntity == null || carportEntity.getCode() != NetConfig.REQUEST_OK) {
                    ToastUtil.showShortToast("操作失败");
                    return;
                }
                CarDao carDao = new CarDao(CarportActivity.this);
                // The table is emptied and refilled so that it mirrors exactly the list the server
                // returned.
                carDao.deleteAll();
                for (CarEntity carEntity : carportEntity.getResult()) {
                    carDao.add(carEntity);
                }
                carDao.closeDB();
                showCars(carportEntity.getResult());
                // Only a successful pick closes the screen; look and delete keep it open.
                if (NetConfig.CARPORT_UPDATE.equals(url)) {
                    JumpUtil.newInstance().finishRightTrans(CarportActivity.this);
                }
            }

            @Override
            public void onError(Call call, Response response, Exception e) {
                super.onError(call, response, e);
                ToastUtil.noNAR();
            }
        });
    }
}
