// Stands in for the maker's adapter library (com.pelletro.adapter), which can't be had.
package com.pelletro.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.pelletro.adapter.viewholder.BaseRecyclerViewHolder;

import java.util.ArrayList;
import java.util.List;

/**
 * A RecyclerView adapter over the caller's rows, each shown by the holder that getViewHolder
 * makes. While it holds rows, the list ends in one more row: the view given with setLoadMoreView,
 * or else, with load-more on, a row from the creator. Binding the creator's row calls its
 * update(null); binding the given view taps it.
 */
public abstract class BaseLoadMoreRecyclerViewAdapter<T> extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements IListAdapter<T> {
    protected static final int TYPE_LOAD_MORE = -1;

    public interface LoadMoreViewHolderCreator {
        BaseRecyclerViewHolder createViewHolder(Context context, ViewGroup parent);
    }

    /**
     * Holds a view that the adapter is given rather than one it inflates.
     */
    protected static class ViewHolder extends RecyclerView.ViewHolder {
        public ViewHolder(View itemView) {
            super(itemView);
        }
    }

    private final List<T> list = new ArrayList<>();
    private boolean loadMoreEnable = false;
    private LoadMoreViewHolderCreator loadMoreViewHolderCreator;
    private View loadMoreView;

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

    /**
     * @param loadMoreView the view the list ends in; null removes it
     */
    public void setLoadMoreView(View loadMoreView) {
        this.loadMoreView = loadMoreView;
    }

    private boolean hasLoadMoreRow() {
        return !list.isEmpty() && (loadMoreView != null || (loadMoreEnable && loadMoreViewHolderCreator != null));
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
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType != TYPE_LOAD_MORE)
            return getViewHolder(parent, viewType);
        if (loadMoreView != null)
            return new ViewHolder(loadMoreView);
        return loadMoreViewHolderCreator.createViewHolder(parent.getContext(), parent);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof BaseRecyclerViewHolder) {
            ((BaseRecyclerViewHolder) holder).bind(position < list.size() ? list.get(position) : null);
        } else {
            // Posted, so that the tap's page request runs after this layout pass.
            final View view = holder.itemView;
            view.post(new Runnable() {
                @Override
                public void run() {
                    view.callOnClick();
                }
            });
        }
    }
}
