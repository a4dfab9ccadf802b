/*
 * Binds the paging controller to an AbsListView such as ListView, GridView or ExpandableListView.
 * It installs the list adapter and turns an idle scroll that ends on the last row into a next-page
 * request. It also adds or removes the load-more footer, but only on a ListView. Empty and error
 * states swap in a placeholder adapter through setViewAdapter, and while one is shown,
 * isEmptyAdapter blocks load-more. Page 1 results replace the adapter's list, and later pages are
 * appended to it.
 */
package com.pelletro.refresh.core;

import android.content.Context;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ListAdapter;
import android.widget.ListView;

import androidx.annotation.CallSuper;

import com.pelletro.adapter.IListAdapter;
import com.pelletro.refresh.core.adapter.InnerAbsListAdapter;

import java.util.List;

/**
 * 下拉刷新上滑加载更多列表（AbsListView）
 */
public class RefreshAbsListController<TModel> extends RefreshListController<TModel>{
    /**
     * Caller's own scroll listener. The internal listener forwards both callbacks to it before
     * running its own check, so setting one never turns off load-more.
     */
    protected AbsListView.OnScrollListener onScrollListener;

    public RefreshAbsListController(Context context, View rootView, IListAdapter<TModel> listAdapter) {
        super(context, rootView, listAdapter);
    }

    @CallSuper
    @Override
    public void initView() {
        super.initView();
        setAbsListViewAdapter(listAdapter);
        // Replaces any scroll listener already on the view; callers attach theirs through
        // setOnScrollListener instead.
        getContentView().setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int scrollState) {
                if (onScrollListener != null)
                    onScrollListener.onScrollStateChanged(absListView, scrollState);

                // Fires only once scrolling has stopped on the last position. getCount includes a
                // ListView footer, so with 10 rows plus the footer the test is position 10 == 11 -
                // 1.
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE && absListView.getLastVisiblePosition() == (absListView.getCount() - 1)) {
                    // No request while a placeholder adapter is shown; refreshMore then applies
                    // its own isRefresh and isMoreData checks.
                    if (isLoadMoreEnable && !isEmptyAdapter) {
                        refreshMore();
                    }
                }
            }

            @Override
            public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                if (onScrollListener != null)
                    onScrollListener.onScroll(absListView, firstVisibleItem, visibleItemCount, totalItemCount);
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
    private void setAbsListViewAdapter(IListAdapter<TModel> adapter){
        // Skips setAdapter when this exact adapter instance is already installed.
        if (getContentView().getAdapter() != adapter) {
            // ExpandableListView rejects setAdapter(ListAdapter) and needs the
            // ExpandableListAdapter overload. The adapter must implement whichever interface
            // matches the view, or the cast throws ClassCastException.
            if (getContentView() instanceof ExpandableListView)
                ((ExpandableListView) getContentView()).setAdapter((ExpandableListAdapter) adapter);
            else
                getContentView().setAdapter((ListAdapter) adapter);
        }
    }
    @Override
    protected void setLoadMoreEnable(boolean loadMoreEnable) {
        super.setLoadMoreEnable(loadMoreEnable);
        // Keeps the footer in step with the flag each time it is set, including when switchAdapter
        // reapplies the per-adapter setting after a non-empty first page.
        updateFooterView(loadMoreEnable);
    }
    private void updateFooterView(boolean isLoadMoreEnable) {
        if (isLoadMoreEnable) {
            // Removing before adding leaves a single copy of the footer when this runs repeatedly;
            // only ListView has footers, so other AbsListViews get none.
            if (getContentView() instanceof ListView && moreViewController != null && moreViewController.getMoreView() != null) {
                ((ListView) getContentView()).removeFooterView(moreViewController.getMoreView());
                ((ListView) getContentView()).addFooterView(moreViewController.getMoreView());
            }
        } else {
            if (getContentView() instanceof ListView && moreViewController != null && moreViewController.getMoreView() != null) {
                ((ListView) getContentView()).removeFooterView(moreViewController.getMoreView());
            }
        }
    }
    private boolean isEmptyAdapter = false;
    @Override
    public void setViewAdapter(View view) {
        if (view != null) {
            // A placeholder view is wrapped in its own adapter, and the footer is dropped so it
            // does not sit under the empty or error view.
            isEmptyAdapter = true;
            updateFooterView(false);
            InnerAbsListAdapter innerListAdapter = new InnerAbsListAdapter(context, view);
            setAbsListViewAdapter(innerListAdapter);
        } else {
            isEmptyAdapter = false;
            // Restores the real adapter; the footer is not re-added here but by the
            // setLoadMoreEnable call that follows in switchAdapter.
            setAbsListViewAdapter(listAdapter);
        }
    }
    @Override
    public void notifyDataSetChanged(int pageIndex, List<TModel> list) {
        // Page 1 replaces the whole list, as after a pull-down; any later page appends to it.
        if (pageIndex == 1)
            listAdapter.setList(list);
        else
            listAdapter.addList(list);
        listAdapter.notifyDataSetChanged();
    }
}
