// Stands in for the maker's adapter library (com.pelletro.adapter), which can't be had.
package com.pelletro.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.pelletro.adapter.viewholder.BaseViewHolder;

import java.util.ArrayList;
import java.util.List;

/**
 * A ListView or GridView adapter over the caller's rows; each row is shown by the holder that
 * getViewHolder makes for its view type.
 */
public abstract class BaseListViewAdapter<T> extends BaseAdapter implements IListAdapter<T> {
    protected Context context;
    private final List<T> list = new ArrayList<>();

    public BaseListViewAdapter(Context context) {
        this.context = context;
    }

    protected abstract BaseViewHolder getViewHolder(int viewType);

    @Override
    public List<T> getList() {
        return list;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public T getItem(int position) {
        return position < list.size() ? list.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        BaseViewHolder holder;
        if (convertView == null) {
            holder = getViewHolder(getItemViewType(position));
            convertView = holder.getRootView();
            convertView.setTag(holder);
        } else {
            holder = (BaseViewHolder) convertView.getTag();
        }
        holder.bind(getItem(position));
        return convertView;
    }
}
