/*
 * Adds page-by-page loading to RefreshController for a list shown through an IListAdapter. A
 * refresh resets pageIndex to 0 and requests page 1 from the OnRefreshPageListener, and
 * refreshMore requests pageIndex + 1. The caller answers with refreshComplete(list) or
 * refreshError. These advance pageIndex, choose between the list, the empty view and the error
 * view through switchAdapter and the subclass's setViewAdapter, and pass the data to the abstract
 * notifyDataSetChanged. isRefresh guards against overlapping requests, and MoreViewController
 * keeps the footer view in step with the load-more status.
 */
package com.pelletro.refresh.core;

import android.content.Context;
import android.support.annotation.ColorInt;
import android.support.annotation.DrawableRes;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.pelletro.adapter.BaseHeaderRecyclerViewAdapter;
import com.pelletro.adapter.IListAdapter;
import com.pelletro.refresh.core.listener.OnRefreshPageListener;
import com.pelletro.refresh.core.listener.OnSwitchAdapterListener;
import com.pelletro.refresh.core.listener.RefreshListListener;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class RefreshListController<TModel> extends RefreshController implements RefreshListListener<TModel> {

	/**
	 * Last page received. It is 0 before any data arrives, so the next request is always pageIndex
	 * + 1.
	 */
	protected int pageIndex = 0;
	/**
	 * True from a page request until a status change, a completion or a first-page error, and it
	 * blocks new requests in the meantime.
	 */
	protected boolean isRefresh = false;
	/**
	 * Cleared by the NoMoreData status and set again when a refresh starts with load-more on.
	 */
	protected boolean isMoreData = true;
	protected boolean isLoadMoreEnable = false;
	protected int moreViewBackgroundResId = 0;
	protected int moreTextViewColor = 0;
	protected IListAdapter<TModel> listAdapter;
	protected OnRefreshPageListener onRefreshPageListener;
	protected MoreViewController moreViewController;
	protected int moreViewStatus = MoreStatus_None;

	/**
	 * Footer states start at 1000. MoreViewController hides the footer for None and for any value
	 * not listed here.
	 */
	public final static int MoreStatus_None = 1000;
	public final static int MoreStatus_Load = MoreStatus_None + 1;
	public final static int MoreStatus_Error = MoreStatus_None + 2;
	public final static int MoreStatus_Complete = MoreStatus_None + 3;
	public final static int MoreStatus_NoMoreData = MoreStatus_None + 4;
	protected View emptyView = null;
	private String noMoreDataTips = "  已加载到底啦   ";
	/**
	 * Turned on by setErrorView, so the list is emptied when the first page fails.
	 */
	private boolean clearDataWhenError = false;
	private boolean refreshAdapterAtOnce = true;

	private OnSwitchAdapterListener onSwitchAdapterListener;

	public void setOnSwitchAdapterListener(OnSwitchAdapterListener onSwitchAdapterListener) {
		this.onSwitchAdapterListener = onSwitchAdapterListener;
	}

	public boolean isRefreshAdapterAtOnce() {
		return refreshAdapterAtOnce;
	}

	public void setRefreshAdapterAtOnce(boolean refreshAdapterAtOnce) {
		this.refreshAdapterAtOnce = refreshAdapterAtOnce;
	}

	public boolean isClearDataWhenError() {
		return clearDataWhenError;
	}

	public void setClearDataWhenError(boolean clearDataWhenError) {
		this.clearDataWhenError = clearDataWhenError;
	}

	public RefreshListController(Context context, View rootView, IListAdapter<TModel> listAdapter) {
		super(context, rootView);
		this.listAdapter = listAdapter;
	}

	public void setEmptyView(View emptyView) {
		this.emptyView = emptyView;
	}

	@Override
	public void setErrorView(View errorView) {
		super.setErrorView(errorView);
		setClearDataWhenError(true);
	}

	public void setNoMoreDataTips(String noMoreDataTips) {
		this.noMoreDataTips = noMoreDataTips;
	}

	public IListAdapter<TModel> getListAdapter() {
		return listAdapter;
	}

	public void setOnRefreshPageListener(OnRefreshPageListener onRefreshPageListener) {
		this.onRefreshPageListener = onRefreshPageListener;
	}

	protected void setLoadMoreEnable(boolean loadMoreEnable) {
		this.isLoadMoreEnable = loadMoreEnable;
		if (this.isLoadMoreEnable) {
			createMoreViewController();
		}
	}

	public void setListAdapter(IListAdapter<TModel> listAdapter) {
		this.listAdapter = listAdapter;
	}

	@Override
	public void onRefreshBegin() {
		// Ignored while a page request is running. With load-more on, the paging state is reset
		// before page 1 is requested. Without it, page 1 is requested only if a page listener
		// exists, and otherwise the plain OnRefreshListener is notified.
		if (!isRefresh) {
			pageIndex = 0;
			if (this.isLoadMoreEnable) {
				isMoreData = true;
				setMoreStatus(MoreStatus_None);
				onRefresh(pageIndex + 1);
			} else {
				if (onRefreshPageListener != null) {
					onRefresh(pageIndex + 1);
				} else {
					super.onRefreshBegin();
				}
			}
		}
	}

	protected boolean isMoreData() {
		return isMoreData;
	}

	/***
	 * 刷新下一页
	 */
	protected void refreshMore() {
		// A next page is requested only when no request is running, load-more is on and more data
		// is expected. The footer switches to loading first.
		if (!isRefresh) {
			if (isLoadMoreEnable) {
				if (isMoreData()) {
					setMoreStatus(MoreStatus_Load);
					onRefresh(pageIndex + 1);
				}
			}
		}
	}

	/**
	 * isRefresh is set only when a listener exists, so without one the controller never becomes
	 * busy.
	 */
	private void onRefresh(int pageIndex) {
		if (onRefreshPageListener != null) {
			isRefresh = true;
			onRefreshPageListener.onRefresh(pageIndex);
		}
	}

	protected void setMoreStatus(int status) {
		// The swipe gesture is turned off while a next page loads, so a pull cannot start a second
		// request. It is turned back on for any other status, but only if pull-down is allowed.
		if (isPullDownRefreshEnabled()) {
			if (status == MoreStatus_Load) {
				refreshFrameLayout.setEnabled(false);
			} else {
				refreshFrameLayout.setEnabled(true);
			}
		}
		if (MoreStatus_NoMoreData == status) {
			isMoreData = false;
		}
		// Every status change ends the busy state, even None at the start of a refresh, where
		// onRefresh then sets it again.
		isRefresh = false;
		moreViewStatus = status;
		try {
			if (moreViewController != null) {
				moreViewController.setStatus(status);
			}
		} catch (Exception e) {
			e.printStackTrace();
			moreViewController.setStatus(0);
		}
	}

	@Override
	public void refreshBegin(int... type) {
		// A new refresh is refused while a first page or a next page is loading.
		if (isRefresh || isMoreLoading()) {
			Log.e(RefreshListController.class.getSimpleName(), "正在加载中...");
		} else {
			super.refreshBegin(type);
		}
	}

	@Override
	public void refreshComplete() {
		super.refreshComplete();
		isRefresh = false;
	}

	protected boolean isEmptyList(List<?> list) {
		return list == null || list.size() == 0;
	}

	@Override
	public void refreshComplete(List<TModel> list) {
		// With load-more on, each result moves one page on. For example, pageIndex is 0 after a
		// refresh, the first result makes it 1 and the next makes it 2. Without load-more, every
		// result counts as page 1.
		if (this.isLoadMoreEnable) {
			++pageIndex;
		} else {
			pageIndex = 1;
		}
		// Page 1 picks the list or the empty view, stops the spinner and then replaces the data.
		// Later pages only append, and an empty later page marks the end instead.
		if (pageIndex == 1) {
			switchAdapter(list);
			refreshComplete();
			notifyDataSetChanged(pageIndex, list);
		} else {
			if (isEmptyList(list)) {
				setMoreStatus(MoreStatus_NoMoreData);
			} else {
				setMoreStatus(MoreStatus_Complete);
				notifyDataSetChanged(pageIndex, list);
			}
		}
	}

	/**
	 * 删除列表中的当前项
	 * 
	 * @param deleteIndex
	 */
	public void deleteCompleteAtIndex(int deleteIndex) {
		try {
			if (listAdapter == null) {
				return;
			}
			List<TModel> list = listAdapter.getList();
			if (list == null) {
				return;
			}
			// RecyclerView adapters get a removal notice for one position, shifted past any header
			// views. For example, index 2 with one header becomes position 3.
			listAdapter.remove(deleteIndex);
			if (listAdapter instanceof RecyclerView.Adapter) {
				if (listAdapter instanceof BaseHeaderRecyclerViewAdapter) {
					// 加上头部视图数量
					deleteIndex = deleteIndex + ((BaseHeaderRecyclerViewAdapter) listAdapter).getHeaderViewCount();
				}
				((RecyclerView.Adapter<?>) listAdapter).notifyItemRemoved(deleteIndex);
			} else {
				listAdapter.notifyDataSetChanged();
			}
			// Once the last item is gone, paging restarts at 0 and the empty view is shown.
			if (list.size() == 0) {
				pageIndex = 0;
				switchAdapter(list);
				listAdapter.notifyDataSetChanged();
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public abstract void notifyDataSetChanged(int pageIndex, List<TModel> list);

	@Override
	public void refreshError(Throwable ex) {
		// A pageIndex of 0 means the first page failed, so the spinner stops, the data may be
		// cleared and the error view replaces the list. A failure on a later page only switches
		// the footer to its error state, where a tap retries.
		if (pageIndex == 0) {
			isRefresh = false;
			super.refreshError(ex);
			if (clearDataWhenError) {
				listAdapter.clear();
				listAdapter.notifyDataSetChanged();
			}
			if (errorView != null) {
				onSwitchAdapter(false, true, false);
				setViewAdapter(errorView);
				listAdapter.notifyDataSetChanged();
			}
		} else {
			setMoreStatus(MoreStatus_Error);
		}
	}

	protected void createMoreViewController() {
		// Created once, the first time load-more is enabled, and reused after that.
		if (moreViewController == null) {
			moreViewController = new MoreViewController(context, R.layout.refresh_item_loadmore);
		}
	}

	protected class MoreViewController {
		private View moreView;
		private ProgressBar progressBar;
		private TextView textView;
		private int status;

		public MoreViewController(Context context, int resId) {
			// Inflating against a RecyclerView gives the footer matching layout params without
			// attaching it. Other content views use no parent.
			ViewGroup parent = null;
			if (contentView instanceof RecyclerView) {
				parent = (ViewGroup) contentView;
			}
			moreView = LayoutInflater.from(context).inflate(resId, parent, false);
			moreView.setVisibility(View.GONE);
			update(moreView);
		}

		public void update(View moreView) {
			this.moreView = moreView;
			// The background and text color apply only if they were set before this call, and 0
			// means unset.
			if (moreViewBackgroundResId != 0) {
				moreView.setBackgroundResource(moreViewBackgroundResId);
			}
			progressBar = moreView.findViewById(R.id.progressBar);
			textView = moreView.findViewById(R.id.textView);
			if (moreTextViewColor != 0) {
				textView.setTextColor(moreTextViewColor);
			}
			moreView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// A tap loads the next page unless a request is running or the end has been
					// reached.
					if (!isRefresh && status != MoreStatus_NoMoreData) {
						refreshMore();
					}
				}
			});
		}

		public View getMoreView() {
			return moreView;
		}

		public void setStatus(int status) {
			// Each call starts from a visible footer showing text and no spinner, then adjusts it.
			// Complete hides the text, Load shows the spinner, Error and NoMoreData show text, and
			// any other value, None included, hides the footer.
			moreView.setVisibility(View.VISIBLE);
			this.status = status;
			textView.setVisibility(View.VISIBLE);
			progressBar.setVisibility(View.GONE);

			switch (status) {
			case MoreStatus_Complete:
				textView.setVisibility(View.GONE);
				break;
			case MoreStatus_Error:
				textView.setText("   点击加载更多   ");
				break;
			case MoreStatus_Load:
				progressBar.setVisibility(View.VISIBLE);
				textView.setText(" 加载中...");
				break;
			case MoreStatus_NoMoreData:
				textView.setText(noMoreDataTips);
				break;
			default:
				moreView.setVisibility(View.GONE);
				break;
			}
		}
	}

	@Override
	public void setMoreViewBackgroundResource(@DrawableRes int resId) {
		this.moreViewBackgroundResId = resId;
	}

	@Override
	public void setMoreTextViewColor(@ColorInt int color) {
		this.moreTextViewColor = color;
	}

	public boolean isLoadMoreEnable() {
		return isLoadMoreEnable;
	}

	public void switchAdapter(List<TModel> list) {
		// A null or empty list shows emptyView. Otherwise the list adapter comes back and
		// load-more is decided again for the adapter's class.
		if (list == null || list.isEmpty()) {
			onSwitchAdapter(true, false, false);
			setViewAdapter(emptyView);
		} else {
			onSwitchAdapter(false, false, true);
			setViewAdapter(null);
			setLoadMoreEnable(getAdapterLoadMore(listAdapter.getClass()));
		}
	}

	public int getMoreViewStatus() {
		return moreViewStatus;
	}

	public boolean isMoreLoading() {
		return moreViewStatus == MoreStatus_Load;
	}

	/**
	 * 子类需要重写此方法 设置view 到适配器
	 * 
	 * @param view
	 */
	public abstract void setViewAdapter(View view);

	/**
	 * Keyed by class name. A class with no entry keeps the current isLoadMoreEnable.
	 */
	private Map<String, Boolean> adapterLoadMoreMap = new HashMap<String, Boolean>();

	@Override
	public void registerAdapterLoadMore(Class<? extends IListAdapter> listAdapterClass, boolean isLoadMoreEnable) {
		adapterLoadMoreMap.put(listAdapterClass.getName(), isLoadMoreEnable);
	}

	public boolean getAdapterLoadMore(Class<? extends IListAdapter> listAdapterClass) {
		Boolean isLoadMoreEnable = adapterLoadMoreMap.get(listAdapterClass.getName());
		// For example, with nothing registered and load-more off this returns false, and after
		// registering the class with true it returns true.
		return (isLoadMoreEnable == null) ? this.isLoadMoreEnable : isLoadMoreEnable;
	}

	/**
	 * Only the first true flag is reported to the listener.
	 */
	private void onSwitchAdapter(boolean switchEmpty, boolean switchError, boolean switchList) {
		if (onSwitchAdapterListener != null) {
			if (switchEmpty) {
				onSwitchAdapterListener.switchEmptyAdapter();
			} else if (switchError) {
				onSwitchAdapterListener.switchErrorAdapter();
			} else if (switchList) {
				onSwitchAdapterListener.switchListAdapter();
			}
		}
	}

	public void setPageIndex(int pageIndex) {
		this.pageIndex = pageIndex;
	}

	public int getPageIndex() {
		return pageIndex;
	}
}
