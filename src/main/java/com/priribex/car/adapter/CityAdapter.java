/*
 * Shows a list of cities, and tapping one does one of two things depending on the static
 * CommonEntity.requestType. With "update_address" the city is recorded in the optional history
 * listener and posted to the server as the user's address. A true status saves it into the
 * in-memory user and the local database, and the app then moves to the personal page. With any
 * other request type the city's fields are passed in an Intent to QueryActivity. addAll and clear
 * replace or empty the backing list.
 */
package com.priribex.car.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lzy.okhttputils.OkHttpUtils;
import com.lzy.okhttputils.callback.StringCallback;
import com.priribex.car.App;
import com.priribex.car.R;
import com.priribex.car.db.UserDao;
import com.priribex.car.entity.CommonEntity;
import com.priribex.car.entity.address.CityBean;
import com.priribex.car.entity.sql.UserEntity;
import com.priribex.car.inter.CityHistory;
import com.priribex.car.ui.personal.PersonalActivity;
import com.priribex.car.ui.personal.function.QueryActivity;
import com.priribex.car.uri.NetConfig;
import com.priribex.car.utils.JumpUtil;
import com.priribex.car.utils.ToastUtil;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class CityAdapter extends RecyclerView.Adapter<CityAdapter.ViewHolder>{

    private final LayoutInflater mLayoutInflater;
    private Context mContext;
    private List<CityBean> mCityBeen;
    /**
     * Optional and set through setCityHistoryListener; when it is null the city is simply not
     * added to history.
     */
    private CityHistory mCityHistory;


    public CityAdapter(Context context, List<CityBean> cityNames) {
        mContext = context;
        mCityBeen = cityNames;
        mLayoutInflater = LayoutInflater.from(mContext);
    }

    public CityAdapter(Context context) {
        mContext = context;
        mCityBeen = new ArrayList<>();
        mLayoutInflater = LayoutInflater.from(mContext);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        return new ViewHolder(mLayoutInflater.inflate(R.layout.item_city, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        final CityBean cityBean = mCityBeen.get(position);
        final String city = cityBean.getCn();
        holder.city.setText(city);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The request type is read on every click, so the same adapter changes behaviour
                // if that static value changes while the list is shown.
                if (CommonEntity.requestType.equals("update_address")){
                    if (mCityHistory != null) {
                        mCityHistory.addCityNameHistory(city);
                    }
                    updateCity(city);
                }else {
                    aboutCityInfo(cityBean);
                }

            }
        });
    }

    /*根据城市信息进入车辆查询界面*/
    private void aboutCityInfo(CityBean citysBean) {
        // FLAG_ACTIVITY_CLEAR_TOP brings an existing QueryActivity back to the top of the stack,
        // and every city field is copied into the extras under the keys below.
        Intent intent = new Intent(mContext, QueryActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("City_name", citysBean.getCn());
        intent.putExtra("City_code", citysBean.getC_id());
        intent.putExtra("abbr",citysBean.getAbbr());
        intent.putExtra("Classa",citysBean.getClassa());
        intent.putExtra("Classno",citysBean.getClassno());
        intent.putExtra("aClass",citysBean.getaClass());
        intent.putExtra("Engine",citysBean.getEngine());
        intent.putExtra("Engineno",citysBean.getEngineno());
        intent.putExtra("Regist",citysBean.getRegist());
        intent.putExtra("Registno",citysBean.getRegistno());
        mContext.startActivity(intent);
        ((Activity) mContext).overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
    }

    private void updateCity(final String city) {

        // The request is tagged with the context and uses a 5000 ms connect timeout; the current
        // user's id and the chosen city name are the only parameters.
        OkHttpUtils.post(NetConfig.PERSONAL_UPDATE)
                .tag(mContext)
                .connTimeOut(5000)
                .params("us_id",App.getApp().getUserEntity().get_id())
                .params("us_address",city)
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(String s, Call call, Response response) {
                        try {
                            // The response must be JSON with a boolean "status"; a missing key or
                            // non-JSON body throws JSONException and skips the local update.
                            JSONObject jsonObject = new JSONObject(s);
                            boolean status = jsonObject.getBoolean("status");
                            if (status){
                                // The address is changed in memory first and the same entity is
                                // then written to the local user table, so both agree after a true
                                // status.
                                UserEntity userEntity = App.getApp().getUserEntity();
                                userEntity.setAddress(city);
                                UserDao userDao = new UserDao(mContext);
                                userDao.upDate(userEntity);
                                userDao.closeDB();
                            }else {
                                ToastUtil.showShortToast("更改失败");
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }finally {
                            // Navigation happens in finally, so the user reaches the personal page
                            // after success, after a false status and after a parse failure alike.
                            jumpPage();
                        }
                    }

                    @Override
                    public void onError(Call call, Response response, Exception e) {
                        super.onError(call, response, e);
                        ToastUtil.noNAR();
                        // A network error also navigates away, after the toast.
                        jumpPage();
                    }
                });
    }

    /**
     * Slides to PersonalActivity; used by both the success and error paths of updateCity.
     */
    private void jumpPage(){
        JumpUtil.newInstance().jumpLeft(mContext, PersonalActivity.class);
    }

    public void setCityHistoryListener(CityHistory cityHistory) {
        this.mCityHistory = cityHistory;
    }

    @Override
    public int getItemCount() {
        // Returns 0 only when the list passed to the first constructor was null.
        return mCityBeen != null ? mCityBeen.size() : 0;
    }

    class ViewHolder extends RecyclerView.ViewHolder {

        private TextView city;

        public ViewHolder(View itemView) {
            super(itemView);
            city = (TextView) itemView.findViewById(R.id.tv_city_name);
        }
    }

    /**
     * Replaces rather than appends, then redraws all rows.
     */
    public void addAll(List<CityBean> city) {
        mCityBeen.clear();
        mCityBeen.addAll(city);
        notifyDataSetChanged();
    }

    public void clear() {
        mCityBeen.clear();
        notifyDataSetChanged();
    }


}
