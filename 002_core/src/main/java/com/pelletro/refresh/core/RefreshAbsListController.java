/*
 * Binds the paged list controller to an AbsListView, such as a ListView or an ExpandableListView.
 * initView installs the list adapter and a scroll listener that passes every event on to an
 * optional caller listener and asks the base class for the next page when scrolling stops on the
 * last row. Empty and error screens are shown by swapping in an InnerAbsListAdapter that wraps the
 * given view, and isEmptyAdapter records that swap. For a plain ListView, the base class's
 * load-more view is attached as a footer or removed whenever load-more is toggled.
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

public class RefreshAbsListController<TModel> extends RefreshListController<TModel> {

	public RefreshAbsListController(Context context, View rootView, IListAdapter<TModel> listAdapter) {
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
				// Load-more fires only when scrolling comes to rest with the last position
				// (getCount() - 1) visible. It is skipped while a placeholder adapter is
				// installed, so an empty or error screen never requests pages.
				if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE && view.getLastVisiblePosition() == (view.getCount() - 1) && isLoadMoreEnable && !isEmptyAdapter) {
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

	protected AbsListView.OnScrollListener onScrollListener;

	public void setOnScrollListener(AbsListView.OnScrollListener onScrollListener) {
		this.onScrollListener = onScrollListener;
	}

	private void setAbsListViewAdapter(IListAdapter<TModel> adapter) {
		// Comparing references avoids calling setAdapter again with the same object. An
		// ExpandableListView needs its own setAdapter overload, so the adapter must implement
		// ExpandableListAdapter there and ListAdapter elsewhere, or the cast throws
		// ClassCastException.
		if (getContentView().getAdapter() != adapter) {
			if (getContentView() instanceof ExpandableListView) {
				((ExpandableListView) getContentView()).setAdapter((ExpandableListAdapter) adapter);
			} else {
				getContentView().setAdapter((ListAdapter) adapter);
			}
		}
	}

	@Override
	protected void setLoadMoreEnable(boolean enableLoadMore) {
		super.setLoadMoreEnable(enableLoadMore);
		updateFooterView(enableLoadMore);
	}

	private void updateFooterView(boolean enableLoadMore) {
		if (enableLoadMore) {
			if (getContentView() instanceof ListView) {
				// The footer is removed before it is added, so enabling load-more again does not
				// attach a second copy.
				if (moreViewController != null && moreViewController.getMoreView() != null) {
					((ListView) getContentView()).removeFooterView(moreViewController.getMoreView());
					((ListView) getContentView()).addFooterView(moreViewController.getMoreView());
				}
			}
		} else {
			if (getContentView() instanceof ListView) {
				if (moreViewController != null && moreViewController.getMoreView() != null) {
					((ListView) getContentView()).removeFooterView(moreViewController.getMoreView());
				}
			}
		}
	}

	/**
	 * True while an empty or error placeholder adapter stands in for listAdapter, and it stops
	 * scroll-triggered paging.
	 */
	private boolean isEmptyAdapter = false;

	@Override
	public void setViewAdapter(View view) {
		// A non-null view means a placeholder, and the footer is dropped before the view is
		// wrapped in an adapter. Null puts listAdapter back.
		if (view != null) {
			isEmptyAdapter = true;
			updateFooterView(false);
			InnerAbsListAdapter innerListAdapter = new InnerAbsListAdapter(context, view);
			setAbsListViewAdapter(innerListAdapter);
		} else {
			isEmptyAdapter = false;
			setAbsListViewAdapter(listAdapter);
		}
	}

	@Override
	public void notifyDataSetChanged(int pageIndex, List<TModel> list) {
		// Page 1 replaces the adapter contents and later pages append to them.
		if (pageIndex == 1) {
			listAdapter.setList(list);
		} else {
			listAdapter.addList(list);
		}
		listAdapter.notifyDataSetChanged();
	}

	@Override
	public void refreshError(Throwable ex) {
		// If no adapter was ever set, listAdapter is installed before the base class handles the
		// error, so the view has an adapter when the error screen is swapped in.
		if (getContentView().getAdapter() == null) {
			getContentView().setAdapter((ListAdapter) listAdapter);
		}
		super.refreshError(ex);
	}
}
