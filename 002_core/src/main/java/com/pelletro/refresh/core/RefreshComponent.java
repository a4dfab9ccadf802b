/*
 * Hosts a SwipeRefreshLayout and the content view found under rootView, and turns the pull gesture
 * or a call to refreshBegin into a call on the registered OnRefreshListener. initView must run
 * before the refresh methods, since they act on the views it looks up; initData then starts a
 * refresh when auto refresh is on. refreshComplete and refreshError stop the spinner. When the
 * content is a ScrollView they also swap its child between the error view and the original
 * content, which scrollViewContent remembers.
 */
package com.pelletro.refresh.core;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.ScrollView;

import com.pelletro.refresh.core.listener.OnErrorViewListener;
import com.pelletro.refresh.core.listener.OnRefreshListener;
import com.pelletro.refresh.core.listener.RefreshListener;

public class RefreshComponent implements RefreshListener, SwipeRefreshLayout.OnRefreshListener {
    protected Context context;


    protected SwipeRefreshLayout refreshFrameLayout;
    protected View rootView;
    protected View contentView;
    protected boolean isAutoPullDownRefresh = true;
    /**
     * Records which path started the current refresh: the swipe gesture sets 0, and refreshBegin
     * sets its first argument, or 0 when none is passed.
     */
    protected int refreshType = 1;
    protected OnRefreshListener onRefreshListener;
    protected View errorView = null;
    /**
     * 0 means unset, and initView then falls back to four holo colors; any other value is used for
     * all four scheme colors.
     */
    private int refreshColorSchemeResources;

    public RefreshComponent(Context context, View rootView) {
        this.context = context;
        this.rootView = rootView;
    }

    public void setOnRefreshListener(OnRefreshListener onRefreshListener) {
        this.onRefreshListener = onRefreshListener;
    }

    public void setRefreshColor(int refreshColorSchemeResources) {
        this.refreshColorSchemeResources = refreshColorSchemeResources;
    }

    public void initView() {
        refreshFrameLayout = rootView.findViewById(R.id.refreshFrameLayout);
        contentView = rootView.findViewById(R.id.contentView);
        refreshFrameLayout.setColorSchemeResources(
                refreshColorSchemeResources == 0 ? android.R.color.holo_blue_light : refreshColorSchemeResources
                , refreshColorSchemeResources == 0 ? android.R.color.holo_red_light : refreshColorSchemeResources
                , refreshColorSchemeResources == 0 ? android.R.color.holo_orange_light : refreshColorSchemeResources
                , refreshColorSchemeResources == 0 ? android.R.color.holo_green_light : refreshColorSchemeResources);
        // The component itself receives the swipe gesture, which arrives in onRefresh.
        refreshFrameLayout.setOnRefreshListener(this);
    }

    public void initData() {
        if (isAutoPullDownRefresh) {
            refreshBegin(0);
        }
    }

    @Override
    public void onRefresh() {
        setRefreshType(0);
        onRefreshBegin();
    }

    @Override
    public void setPullDownRefreshEnabled(boolean enabled) {
        refreshFrameLayout.setEnabled(enabled);
    }

    @Override
    public void setAutoPullDownRefresh(boolean autoPullDownRefresh) {
        isAutoPullDownRefresh = autoPullDownRefresh;
    }

    @Override
    public void refreshBegin(final int... type) {
        // Does nothing until initView has found the layout.
        if (refreshFrameLayout != null) {
            // Posted through the view's queue, so the spinner, the refresh type and the listener
            // call run later on the UI thread rather than inside the caller.
            refreshFrameLayout.post(new Runnable() {
                @Override
                public void run() {
                    refreshFrameLayout.setRefreshing(true);
                    setRefreshType(type.length > 0 ? type[0] : 0);
                    onRefreshBegin();
                }
            });
        }
    }

    public void refreshComplete() {
        if (refreshFrameLayout != null) {
            refreshFrameLayout.setRefreshing(false);
        }
        // Puts back the ScrollView's original child saved by an earlier error; with nothing saved,
        // this call changes nothing.
        updateScrollViewContent(scrollViewContent, null);
    }


    /**
     * 下拉刷新开始
     */
    protected void onRefreshBegin() {
        if (onRefreshListener != null) onRefreshListener.onRefresh();
    }

    public void setErrorView(View errorView) {
        this.errorView = errorView;
    }

    public int getRefreshType() {
        return refreshType;
    }

    public void setRefreshType(int refreshType) {
        this.refreshType = refreshType;
    }

    @Override
    public void refreshError(final Throwable ex) {
        if (refreshFrameLayout != null) {
            refreshFrameLayout.setRefreshing(false);
        }
        // An error view that implements OnErrorViewListener is told the cause before it is shown.
        if (errorView instanceof OnErrorViewListener) {
            ((OnErrorViewListener) errorView).onViewError(ex);
        }
        updateScrollViewContent(errorView, ex);
    }

    public View getContentView() {
        return contentView;
    }

    private View scrollViewContent = null;

    public void updateScrollViewContent(View view, Throwable ex) {
        // Only a ScrollView content view is swapped, and only when a view to show is given; a
        // ScrollView holds one child, hence removeAllViews before addView.
        if (contentView instanceof ScrollView && view != null) {
            View childContentView = ((ScrollView) contentView).getChildAt(0);
            // Saved only the first time, so after repeated errors this still holds the original
            // content and not the error view.
            if (scrollViewContent == null) scrollViewContent = childContentView;
            ((ScrollView) contentView).removeAllViews();
            ((ScrollView) contentView).addView(view);
        }
    }

}
