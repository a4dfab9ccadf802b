// Stands in for the maker's adapter library (com.pelletro.adapter), which can't be had.
package com.pelletro.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * A BaseLoadMoreRecyclerViewAdapter with header views shown above the rows, so that row i sits
 * at position i + getHeaderViewCount().
 */
public abstract class BaseHeaderRecyclerViewAdapter<T> extends BaseLoadMoreRecyclerViewAdapter<T> {
    /**
     * Header i has view type TYPE_HEADER - i.
     */
    protected static final int TYPE_HEADER = -2;
    private final List<View> headerViews = new ArrayList<>();

    public void addHeaderView(View headerView) {
        headerViews.add(headerView);
        notifyDataSetChanged();
    }

    public int getHeaderViewCount() {
        return headerViews.size();
    }

    @Override
    public int getItemCount() {
        return getHeaderViewCount() + super.getItemCount();
    }

    @Override
    public int getItemViewType(int position) {
        return position < getHeaderViewCount() ? TYPE_HEADER - position : super.getItemViewType(position - getHeaderViewCount());
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType <= TYPE_HEADER)
            return new ViewHolder(headerViews.get(TYPE_HEADER - viewType));
        return super.onCreateViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (position >= getHeaderViewCount())
            super.onBindViewHolder(holder, position - getHeaderViewCount());
    }
}
