/*
 * Fills one grid cell for each photo URL in the SecondAdapter data list. getView reuses the
 * recycled ImageView or builds a new one as wide as its column. It then has Picasso fetch, scale
 * and crop that URL into the view, with the loading drawable shown while the image loads and if it
 * fails.
 */
package com.priribex.car.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;
import com.priribex.car.R;
import com.priribex.car.base.SecondAdapter;

/**
 * A post's photos (URLs) as square thumbnails in a GridView.
 */
public class DynamicGridAdapter extends SecondAdapter<String> {

    public DynamicGridAdapter(Context context) {
        super(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Every cell this adapter hands out is a plain ImageView built below, so a recycled view
        // can be cast directly; null means no view is free to reuse.
        ImageView image = (ImageView) convertView;
        if (image == null) {
            image = new ImageView(getContext());
            image.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
            // the square bitmap sets the height to the column width
            image.setAdjustViewBounds(true);
        }
        // Resizing to 200 by 200 and cropping from the centre gives a square bitmap whatever the
        // source's shape, and that is what lets the adjusted bounds make each cell square.
        Picasso.with(getContext())
                .load(getData().get(position))
                .placeholder(R.drawable.load)
                .error(R.drawable.load)
                .resize(200, 200)
                .centerCrop()
                .into(image);
        return image;
    }
}
