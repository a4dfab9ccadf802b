/*
 * Drives a pull-to-refresh screen made of a SwipeRefreshLayout and a content view, both looked up
 * from rootView in initView, which must run before the other methods use those fields. A swipe
 * gesture and a call to refreshBegin both end in onRefreshBegin, which notifies the registered
 * OnRefreshListener. The caller then reports the outcome through refreshComplete or refreshError,
 * which stop the spinner and reset refreshType to 1. When the content is a ScrollView, an error
 * view can replace its child.
 */
package com.pelletro.refresh.core;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.ScrollView;

import com.pelletro.refresh.core.listener.OnErrorViewListener;
import com.pelletro.refresh.core.listener.OnRefreshListener;
import com.pelletro.refresh.core.listener.RefreshListener;

public class RefreshController implements RefreshListener, SwipeRefreshLayout.OnRefreshListener {

	protected View rootView;
	protected Context context;

	public RefreshController(Context context, View rootView) {
		this.context = context;
		this.rootView = rootView;
	}

	protected SwipeRefreshLayout refreshFrameLayout;
	protected View contentView;
	/**
	 * When true, initData starts a refresh by itself without a swipe.
	 */
	protected boolean isAutoPullDownRefresh = true;
	protected boolean isPullDownRefreshEnabled = true;

	/**
	 * Kind of refresh in progress. It is 1 after a completion or an error, and 0 when refreshBegin
	 * is called without an argument.
	 */
	protected int refreshType = 1;
	protected OnRefreshListener onRefreshListener;

	public void setOnRefreshListener(OnRefreshListener onRefreshListener) {
		this.onRefreshListener = onRefreshListener;
	}

	public void initView() {
		refreshFrameLayout = rootView.findViewById(R.id.refreshFrameLayout);
		contentView = rootView.findViewById(R.id.contentView);
		refreshFrameLayout.setColorSchemeResources(R.color.refresh_color_scheme_resources);
		refreshFrameLayout.setOnRefreshListener(this);
	}

	public void initData() {
		if (isAutoPullDownRefresh) {
			refreshBegin();
		}
	}

	@Override
	public void onRefresh() {
		if (this.refreshType != 0) {
			setRefreshType(this.refreshType);
		}
		onRefreshBegin();
	}

	@Override
	public void setPullDownRefreshEnabled(boolean enabled) {
		isPullDownRefreshEnabled = enabled;
		// Disabling the layout blocks the swipe gesture. The flag is kept so subclasses re-enable
		// the layout only if the caller allowed pulling.
		refreshFrameLayout.setEnabled(enabled);
	}

	protected boolean isPullDownRefreshEnabled() {
		return isPullDownRefreshEnabled;
	}

	@Override
	public void setAutoPullDownRefresh(boolean autoPullDownRefresh) {
		isAutoPullDownRefresh = autoPullDownRefresh;
	}

	@Override
	public void refreshBegin(final int... type) {
		if (refreshFrameLayout != null) {
			// The spinner and listener run from the layout's message queue rather than inline.
			// Nothing happens if initView has not run yet, and refreshBegin() with no argument
			// records type 0.
			refreshFrameLayout.post(new Runnable() {
				@Override
				public void run() {
					refreshFrameLayout.setRefreshing(true);
					setRefreshType((type.length > 0) ? type[0] : 0);
					onRefreshBegin();
				}
			});
		}
	}

	@Override
	public void refreshComplete() {
		setRefreshType(1);
		if (refreshFrameLayout != null) {
			refreshFrameLayout.setRefreshing(false);
		}
		updateScrollViewContent(scrollViewContent, null);
	}

	protected void onRefreshBegin() {
		if (onRefreshListener != null) {
			onRefreshListener.onRefresh();
		}
	}

	protected View errorView = null;

	public void setErrorView(View errorView) {
		this.errorView = errorView;
	}

	public int getRefreshType() {
		return refreshType;
	}

	@Override
	public void setRefreshType(int refreshType) {
		this.refreshType = refreshType;
	}

	@Override
	public void refreshError(Throwable ex) {
		setRefreshType(1);
		if (refreshFrameLayout != null) {
			refreshFrameLayout.setRefreshing(false);
		}
		// An error view that implements OnErrorViewListener receives the exception before it is
		// shown.
		if (errorView instanceof OnErrorViewListener) {
			((OnErrorViewListener) errorView).onViewError(ex);
		}
		updateScrollViewContent(errorView, ex);
	}

	public View getContentView() {
		return contentView;
	}

	/**
	 * The ScrollView's first child as it was before any replacement. It is saved only once, so
	 * repeated error swaps do not overwrite it with an error view.
	 */
	private View scrollViewContent = null;

	/***
	 * 更新滑动控件
	 * 
	 * @param view
	 * @param ex
	 */
	public void updateScrollViewContent(View view, Throwable ex) {
		// Only ScrollView content is swapped. For any other content view, or for a null view,
		// nothing changes.
		if (contentView instanceof ScrollView) {
			if (view != null) {
				View childContentView = ((ScrollView) contentView).getChildAt(0);
				if (scrollViewContent == null) {
					scrollViewContent = childContentView;
				}

				((ScrollView) contentView).removeAllViews();
				((ScrollView) contentView).addView(view);
			}
		}
	}
}
