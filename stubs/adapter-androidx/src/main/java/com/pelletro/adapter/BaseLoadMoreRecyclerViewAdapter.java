// Stands in for the maker's adapter library (com.pelletro.adapter), which can't be had.
package com.pelletro.adapter;

import android.content.Context;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.pelletro.adapter.viewholder.BaseRecyclerViewHolder;

import java.util.ArrayList;
import java.util.List;

/**
 * A RecyclerView adapter over the caller's rows, each shown by the holder that getViewHolder
 * makes. With load-more on, a creator set and rows in the list, the list ends in one more row
 * from that creator; binding that row calls its update(null).
 */
public abstract class BaseLoadMoreRecyclerViewAdapter<T> extends RecyclerView.Adapter<BaseRecyclerViewHolder> implements IListAdapter<T> {
    protected static final int TYPE_LOAD_MORE = -1;

    public interface LoadMoreViewHolderCreator {
        BaseRecyclerViewHolder createViewHolder(Context context, ViewGroup parent);
    }

    private final List<T> list = new ArrayList<>();
    private boolean loadMoreEnable = false;
    private LoadMoreViewHolderCreator loadMoreViewHolderCreator;

    /**
     * @param viewType the row's view type, 0 or more
     */
    protected abstract BaseRecyclerViewHolder getViewHolder(ViewGroup parent, int viewType);

    public void setLoadMoreEnable(boolean loadMoreEnable) {
        this.loadMoreEnable = loadMoreEnable;
    }

    public void setLoadMoreViewHolderCreator(LoadMoreViewHolderCreator loadMoreViewHolderCreator) {
        this.loadMoreViewHolderCreator = loadMoreViewHolderCreator;
    }

    private boolean hasLoadMoreRow() {
        return !list.isEmpty() && loadMoreEnable && loadMoreViewHolderCreator != null;
    }

    @Override
    public List<T> getList() {
        return list;
    }

    @Override
    public int getItemCount() {
        return list.size() + (hasLoadMoreRow() ? 1 : 0);
    }

    @Override
    public int getItemViewType(int position) {
        return position == list.size() ? TYPE_LOAD_MORE : 0;
    }

    @Override
    public BaseRecyclerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == TYPE_LOAD_MORE)
            return loadMoreViewHolderCreator.createViewHolder(parent.getContext(), parent);
        return getViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(BaseRecyclerViewHolder holder, int position) {
        holder.bind(position < list.size() ? list.get(position) : null);
    }
}
