/*
 * Displays the user's cars in a RecyclerView, one card per CarEntity with plate, brand, photo and
 * a certification badge. Plate and brand are written only when present. A missing photo cancels
 * any pending load and shows the loading drawable. remove and add change a single position and use
 * item-level notifications so the RecyclerView can animate. addAll and clear replace the whole
 * list.
 */
package com.priribex.car.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.priribex.car.R;
import com.priribex.car.entity.sql.CarEntity;
import com.priribex.car.utils.StringUtil;

import java.util.ArrayList;
import java.util.List;

public class CarportAdapter extends RecyclerView.Adapter<CarportAdapter.ViewHolder> {

    private Context mContext;
    private final LayoutInflater mInflater;
    private List<CarEntity> mData;

    public CarportAdapter(Context context) {
        mContext = context;
        mData = new ArrayList<>();
        mInflater = LayoutInflater.from(mContext);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(mInflater.inflate(R.layout.item_person_carport, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        CarEntity resultBean = mData.get(position);
        String ro_license = resultBean.getRo_license();
        // A plate is shown only when non-empty and is reformatted by
        // StringUtil.getLicensePlateDispose before display.
        if (!TextUtils.isEmpty(ro_license)){
            String licensePlateDispose = StringUtil.getLicensePlateDispose(ro_license);
            holder.mNumberPlates.setText(licensePlateDispose);
        }

        String ro_brand = resultBean.getRo_brand();
        if (!TextUtils.isEmpty(ro_brand)){
            holder.mBrand.setText(ro_brand);
        }

        String imgUrl = resultBean.getImg();
        if (!TextUtils.isEmpty(imgUrl)){
            Picasso.with(mContext)
                    .load(imgUrl)
                    .placeholder(R.drawable.loading_car)
                    .error(R.drawable.error_car_icon)
                    .resize(200, 200)
                    .centerCrop()
                    .into(holder.mCarImg);
        }else {
            // Cancelling first stops an image request started by an earlier bind of this recycled
            // holder from arriving later and replacing the placeholder.
            Picasso.with(mContext).cancelRequest(holder.mCarImg);
            holder.mCarImg.setImageResource(R.drawable.loading_car);
        }

        // Only the exact value "0" shows the certified badge; "1", an empty string or null all
        // show the uncertified one.
        String ro_certified = resultBean.getRo_certified();
        if (!TextUtils.isEmpty(ro_certified)){
            if (ro_certified.equals("0")){
                holder.mCertified.setImageResource(R.drawable.certified);
            }else {
                holder.mCertified.setImageResource(R.drawable.uncertified);
            }
        }else {
            holder.mCertified.setImageResource(R.drawable.uncertified);
        }

    }

    @Override
    public int getItemCount() {
        return mData == null ? 0 : mData.size();
    }

    /**
     * The position must be a valid index; the list change and the item notification use the same
     * index so the animation matches the data.
     */
    public void remove(int position) {
        mData.remove(position);
        //局部更新，动画效果
        notifyItemRemoved(position);
    }

    /**
     * Accepts positions from 0 to the current size, where size appends at the end.
     */
    public void add(CarEntity carEntity, int position) {
        mData.add(position, carEntity);
        //局部更新，动画效果
        notifyItemInserted(position);
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        private final ImageView mCarImg;
        private final ImageView mCertified;
        private final TextView mBrand;
        private final TextView mNumberPlates;

        public ViewHolder(View itemView) {
            super(itemView);
            mCarImg = (ImageView) itemView.findViewById(R.id.iv_carportItem_carImg);
            mCertified = (ImageView) itemView.findViewById(R.id.iv_carportItem_certified);
            mBrand = (TextView) itemView.findViewById(R.id.tv_carportItem_brand);
            mNumberPlates = (TextView) itemView.findViewById(R.id.tv_carportItem_numberPlates);
        }
    }

    /**
     * Replaces the list contents and redraws every row, with no per-item animation.
     */
    public void addAll(List<CarEntity> cars){
        mData.clear();
        mData.addAll(cars);
        notifyDataSetChanged();
    }

    public void clear(){
        mData.clear();
        notifyDataSetChanged();
    }

}
