/*
 * Keeps a list adapter's rows in a private list and answers count, item and id from it. Subclasses
 * write only getView, reading rows through getData and inflating with the shared LayoutInflater.
 * Both addAll and clear change the list and then tell the attached view to redraw.
 */
package com.priribex.car.base;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 列表适配器基类，子类实现getView
 */
public abstract class SecondAdapter<T> extends BaseAdapter {

    private final Context mContext;
    private final LayoutInflater mInflater;
    private final List<T> mData = new ArrayList<>();

    public SecondAdapter(Context context) {
        mContext = context;
        mInflater = LayoutInflater.from(context);
    }

    public Context getContext() {
        return mContext;
    }

    public LayoutInflater getInflater() {
        return mInflater;
    }

    public List<T> getData() {
        return mData;
    }

    /**
     * 显示给定的全部数据：调用者每次传入完整列表（加载更多时为累计列表），所以先清空再添加
     */
    public void addAll(List<T> list) {
        // Passing page 1 and then pages 1 and 2 together shows two pages, not page 1 twice.
        // Passing the getData() list itself would clear it first and show nothing.
        mData.clear();
        mData.addAll(list);
        notifyDataSetChanged();
    }

    public void clear() {
        mData.clear();
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mData.size();
    }

    @Override
    public T getItem(int position) {
        return mData.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so a row's id changes when rows before it are added or removed.
        return position;
    }
}
