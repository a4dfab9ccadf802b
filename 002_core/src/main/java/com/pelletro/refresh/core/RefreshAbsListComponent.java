/*
 * Binds a paged list to an AbsListView such as ListView, GridView or ExpandableListView, on top of
 * the paging state kept by RefreshListComponent. initView must run first. It binds the data
 * adapter and a scroll listener that forwards each event to the optional onScrollListener, and the
 * listener asks for the next page when scrolling stops on the last row. setViewAdapter swaps a
 * placeholder adapter for the empty or error view in and out, and isEmptyAdapter records which one
 * is bound. Results are then replaced or appended through notifyDataSetChanged.
 */
package com.pelletro.refresh.core;

import android.content.Context;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.pelletro.adapter.IListAdapter;
import com.pelletro.refresh.core.adapter.InnerAbsListAdapter;

import java.util.List;

/**
 * @see RefreshComponent
 */
public class RefreshAbsListComponent<TModel> extends RefreshListComponent<TModel> {
    protected AbsListView.OnScrollListener onScrollListener;
    /**
     * True while the placeholder adapter is bound; scroll-triggered paging is blocked meanwhile.
     */
    private boolean isEmptyAdapter = false;

    public RefreshAbsListComponent(Context context, View rootView, IListAdapter<TModel> listAdapter) {
        super(context, rootView, listAdapter);
    }

    @Override
    public void initView() {
        super.initView();
        setAbsListViewAdapter(listAdapter);
        getContentView().setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if (onScrollListener != null) {
                    onScrollListener.onScrollStateChanged(view, scrollState);
                }
                // Loads more only once the list is at rest with its last position visible: with
                // getCount() of 20 the request fires when the last visible position is 19.
                // refreshMore then applies its own guards.
                if (scrollState == SCROLL_STATE_IDLE
                        && view.getLastVisiblePosition() == view.getCount() - 1
                        && isLoadMoreEnable && !isEmptyAdapter) {
                    refreshMore();
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                if (onScrollListener != null) {
                    onScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
                }
            }
        });
    }

    @Override
    public AbsListView getContentView() {
        return (AbsListView) super.getContentView();
    }

    public void setOnScrollListener(AbsListView.OnScrollListener onScrollListener) {
        this.onScrollListener = onScrollListener;
    }

    /**
     * 设置ListView Adapter
     */
    private void setAbsListViewAdapter(IListAdapter<TModel> adapter) {
        // A repeated call with the adapter that is already bound does not rebind the list.
        if (getContentView().getAdapter() != adapter) {
            // ExpandableListView does not accept a plain ListAdapter through setAdapter, so it
            // gets the ExpandableListAdapter overload. The adapter must implement the interface
            // its view needs, or the cast fails.
            if (getContentView() instanceof ExpandableListView)
                ((ExpandableListView) getContentView()).setAdapter((ExpandableListAdapter) adapter);
            else {
                getContentView().setAdapter((ListAdapter) adapter);
            }
        }
    }

    /**
     * 设置是否启用加载更多,默认不启用
     *
     * @param enableLoadMore 是否启用
     */
    protected void setLoadMoreEnable(boolean enableLoadMore) {
        // When enabling, the superclass has already created the footer controller. Only a ListView
        // gets the footer here; other AbsListView types get none.
        super.setLoadMoreEnable(enableLoadMore);
        if (enableLoadMore) {
            // Removing the footer before adding it keeps it from being attached twice when load
            // more is enabled more than once.
            if (getContentView() instanceof ListView
                    && moreViewController != null && moreViewController.getMoreView() != null) {
                ((ListView) getContentView()).removeFooterView(moreViewController.getMoreView());
                ((ListView) getContentView()).addFooterView(moreViewController.getMoreView());
            }
        } else {
            if (getContentView() instanceof ListView
                    && moreViewController != null && moreViewController.getMoreView() != null) {
                ((ListView) getContentView()).removeFooterView(moreViewController.getMoreView());
            }
        }
    }

    @Override
    public void setViewAdapter(View view) {
        // No paging while the empty or error view shows.
        isEmptyAdapter = view != null;
        if (view != null) {
            InnerAbsListAdapter innerListAdapter = new InnerAbsListAdapter(context, view);
            setAbsListViewAdapter(innerListAdapter);
        } else {
            setAbsListViewAdapter(listAdapter);
        }
    }

    @Override
    public void notifyDataSetChanged(int pageIndex, List<TModel> list) {
        // Page 1 replaces the adapter's list and any later page is appended; either way the whole
        // list is then redrawn.
        if (pageIndex == 1) {
            listAdapter.setList(list);
        } else {
            listAdapter.addList(list);
        }
        listAdapter.notifyDataSetChanged();
    }
}
