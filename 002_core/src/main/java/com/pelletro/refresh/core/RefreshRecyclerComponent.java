/*
 * Binds the paged list to a RecyclerView, on top of the paging state kept by RefreshListComponent.
 * initView binds the data adapter and a scroll listener that forwards events to the optional
 * onScrollListener. setViewAdapter swaps between a placeholder adapter that holds the empty or
 * error view and the data adapter. When the adapter is a BaseLoadMoreRecyclerViewAdapter, the
 * load-more footer is handed to it. New pages arrive through notifyDataSetChanged, as a full reset
 * for page 1 or a ranged insert for later pages.
 */
package com.pelletro.refresh.core;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.View;

import com.pelletro.adapter.BaseLoadMoreRecyclerViewAdapter;
import com.pelletro.adapter.IListAdapter;
import com.pelletro.refresh.core.adapter.InnerRecyclerListAdapter;

import java.util.List;

/**
 * @see RefreshComponent
 */
public class RefreshRecyclerComponent<TModel> extends RefreshListComponent<TModel> {
    protected RecyclerView.OnScrollListener onScrollListener;

    public RefreshRecyclerComponent(Context context, View rootView, IListAdapter<TModel> listAdapter) {
        super(context, rootView, listAdapter);
    }

    @Override
    public void initView() {
        super.initView();
        // The list adapter must also be a RecyclerView.Adapter, or this cast fails.
        getContentView().setAdapter((RecyclerView.Adapter) listAdapter);
        getContentView().addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // On every scroll state change, a staggered grid is asked to recompute which span
                // each item occupies.
                if (recyclerView.getLayoutManager() instanceof StaggeredGridLayoutManager) {
                    StaggeredGridLayoutManager layoutManager = (StaggeredGridLayoutManager) recyclerView.getLayoutManager();
                    layoutManager.invalidateSpanAssignments();
                }
                if (onScrollListener != null) {
                    onScrollListener.onScrollStateChanged(recyclerView, newState);
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                if (onScrollListener != null) {
                    onScrollListener.onScrolled(recyclerView, dx, dy);
                }
            }
        });
    }

    @Override
    public RecyclerView getContentView() {
        return (RecyclerView) super.getContentView();
    }


    /**
     * 设置是否启用加载更多,默认不启用
     *
     * @param enableLoadMore 是否启用
     */
    protected void setLoadMoreEnable(boolean enableLoadMore) {
        super.setLoadMoreEnable(enableLoadMore);
        if (enableLoadMore) {
            // The superclass has just created the footer controller, so a footer view exists here;
            // adapters of other types get no footer.
            if (listAdapter instanceof BaseLoadMoreRecyclerViewAdapter) {
                ((BaseLoadMoreRecyclerViewAdapter) listAdapter).setLoadMoreView(moreViewController.getMoreView());
            }
        } else {
            if (listAdapter instanceof BaseLoadMoreRecyclerViewAdapter) {
                ((BaseLoadMoreRecyclerViewAdapter) listAdapter).setLoadMoreView(null);
            }
        }
    }

    /**
     * 添加空白视图
     *
     * @param view
     */
    public void setViewAdapter(View view) {
        if (view != null) {
            InnerRecyclerListAdapter innerListAdapter = new InnerRecyclerListAdapter(getContentView(), view);
            getContentView().setAdapter(innerListAdapter);
            innerListAdapter.notifyItemChanged(0);
        } else {
            RecyclerView.Adapter adapter = getContentView().getAdapter();
            // The data adapter is rebound when a placeholder is showing, or on every call when
            // refreshAdapterAtOnce is true; otherwise the current adapter stays bound.
            if (adapter instanceof InnerRecyclerListAdapter || isRefreshAdapterAtOnce())
                getContentView().setAdapter((RecyclerView.Adapter) listAdapter);
        }
    }

    public void notifyDataSetChanged(int pageIndex, List<TModel> list) {
        if (pageIndex == 1) {
            listAdapter.setList(list);
            listAdapter.notifyDataSetChanged();
        } else {
            // Later pages notify only the changed range: with 20 items and 10 new ones, positions
            // 20 to 29 are inserted. An empty page redraws position 20, the one just past the
            // data.
            int lastSize = listAdapter.getList().size();
            if (isEmptyList(list)) {
                ((RecyclerView.Adapter) listAdapter).notifyItemChanged(lastSize);
            } else {
                listAdapter.addList(list);
                ((RecyclerView.Adapter) listAdapter).notifyItemRangeInserted(lastSize, list.size());
            }
        }

    }
}
