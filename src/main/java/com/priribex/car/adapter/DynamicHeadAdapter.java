/*
 * Feeds a ViewPager with full-size banner images that Picasso loads from the icon URLs of
 * DynamicHeadItem entries. The page count is fixed at 10000, and each position is mapped back onto
 * the item list by remainder, so the pager can be swiped far past the end of the list while
 * cycling through the items. addAll replaces the list and tells the pager to refresh.
 */
package com.priribex.car.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;
import com.priribex.car.R;
import com.priribex.car.entity.json.DynamicHeadItem;

import java.util.ArrayList;
import java.util.List;

public class DynamicHeadAdapter extends PagerAdapter {

    /**
     * Starts empty, and addAll is its only writer; it replaces the contents in place.
     */
    private List<DynamicHeadItem> mHeadItems = new ArrayList<>();
    private Context mContext;

    public DynamicHeadAdapter(Context context) {
        mContext = context;
    }

    @Override
    public int getCount() {
        // The count does not depend on the list size, so pages cycle through the items; it stays
        // 10000 even while the list is empty.
        return 10000;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        ImageView imageView = null;
        if (mHeadItems.size() > 0) {
            if (position >= mHeadItems.size()) {
                // Wraps the page index onto the list, e.g. 3 items and position 7 give 7 % 3 = 1.
                position = position % mHeadItems.size();
            }
            imageView = new ImageView(mContext);
            imageView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
            imageView.setScaleType(ImageView.ScaleType.FIT_XY);

            DynamicHeadItem dynamicHeadItem = mHeadItems.get(position);
            // An item without an icon URL gets an image view that is added blank.
            if (dynamicHeadItem.getIcon() != null) {
                Picasso.with(mContext).
                        load(dynamicHeadItem.getIcon()).
                        placeholder(R.drawable.load).
                        error(R.drawable.load).
                        into(imageView);
            }
            container.addView(imageView);
        }


        return imageView;
    }

    /**
     * Replaces the items with the given list.
     */
    public void addAll(List<DynamicHeadItem> list) {
        mHeadItems.clear();
        mHeadItems.addAll(list);
        notifyDataSetChanged();
    }

}
