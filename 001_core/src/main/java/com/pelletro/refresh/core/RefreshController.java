/*
 * Drives a SmartRefreshLayout found in the root view under refreshFrameLayout, and the content
 * view beside it. initView must run first, because it looks up both views, registers this as the
 * pull-down listener and installs the header. initData may then start an automatic refresh. A
 * pull-down reaches onRefresh, then onRefreshBegin, then the caller's OnRefreshListener. The
 * caller ends the cycle with refreshComplete or refreshError, which stop the header animation and,
 * for a ScrollView content, can swap in a replacement child. refreshType is 0 for a refresh
 * started by code and is reset to 1 when the cycle finishes.
 */
package com.pelletro.refresh.core;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.widget.ScrollView;

import androidx.annotation.CallSuper;
import androidx.annotation.Nullable;

import com.pelletro.refresh.core.listener.OnErrorViewListener;
import com.pelletro.refresh.core.listener.RefreshListener;
import com.scwang.smart.refresh.header.ClassicsHeader;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshHeader;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;

import java.lang.reflect.Constructor;

public class RefreshController implements RefreshListener, OnRefreshListener {
    protected SmartRefreshLayout refreshFrameLayout;
    protected View rootView;
    protected boolean isAutoPullDownRefresh = true;
    protected boolean isPullDownRefreshEnabled = true;
    protected Context context;
    /**
     * 1 is the resting value; refreshBegin without an argument sets 0, and both completion paths
     * set 1 again.
     */
    protected int refreshType = 1;
    protected com.pelletro.refresh.core.listener.OnRefreshListener onRefreshListener;
    public void setOnRefreshListener(com.pelletro.refresh.core.listener.OnRefreshListener onRefreshListener) {
        this.onRefreshListener = onRefreshListener;
    }
    protected View errorView = null;//错误View
    protected View contentView;

    public RefreshController(Context context, View rootView) {
        this.context = context;
        this.rootView = rootView;
    }

    @CallSuper
    public void initView() {
        // Both ids must exist in rootView; a missing refreshFrameLayout makes the next call throw
        // NullPointerException.
        refreshFrameLayout = rootView.findViewById(R.id.refreshFrameLayout);
        contentView = rootView.findViewById(R.id.contentView);
        refreshFrameLayout.setOnRefreshListener(this);

        // Without a configured header, each controller gets a ClassicsHeader.
        if (refreshHeader == null)
            refreshHeader = new ClassicsHeader(context);
        else {
            //反射刷新头
            try {
                // The configured header serves only as a template: a new instance of its class is
                // built through a (Context) constructor, so every controller gets its own header
                // view. If that constructor is absent or throws, a ClassicsHeader is used instead.
                Constructor<? extends RefreshHeader> constructor = refreshHeader.getClass().getDeclaredConstructor(Context.class);
                refreshHeader = constructor.newInstance(context);
            } catch (Exception e) {
                e.printStackTrace();
                refreshHeader = new ClassicsHeader(context);
            }
        }
        refreshFrameLayout.setRefreshHeader(refreshHeader);
    }
    @CallSuper
    public void initData() {
        // Automatic refresh passes type 0, unlike a user's pull-down.
        if (isAutoPullDownRefresh)
            refreshBegin(0);
    }

    /**
     * 下拉刷新
     */
    @CallSuper
    @Override
    public void onRefresh(RefreshLayout refreshLayout) {
        if(refreshType!=0){
            setRefreshType(refreshType);
        }
        Log.e(RefreshController.class.getSimpleName(), "RefreshType:"+getRefreshType());
        onRefreshBegin();
    }
    protected boolean isPullDownRefreshEnabled() {
        return isPullDownRefreshEnabled;
    }

    /**
     * 设置是否在下拉刷新
     */
    @Override
    public void setPullDownRefreshEnabled(boolean pullDownRefreshEnabled) {
        isPullDownRefreshEnabled = pullDownRefreshEnabled;
        // Disabling the layout stops the user's pull gesture.
        refreshFrameLayout.setEnabled(pullDownRefreshEnabled);
    }

    /**
     * 设置是否自动刷新
     */
    @Override
    public void setAutoPullDownRefresh(boolean autoPullDownRefresh) {
        isAutoPullDownRefresh = autoPullDownRefresh;
    }

    /**
     * 开始刷新
     */
    @Override
    public void refreshBegin(int... type) {
        // Does nothing before initView has set the layout. post defers autoRefresh to the UI
        // thread's queue, so it is safe to call right after inflation.
        if (refreshFrameLayout != null)
            refreshFrameLayout.post(new Runnable() {
                @Override
                public void run() {
                    refreshFrameLayout.autoRefresh();
                    // Type defaults to 0 when no argument is given, so refreshBegin() marks a
                    // refresh as started by code.
                    setRefreshType(type.length > 0 ? type[0] : 0);

                }
            });
    }



    /**
     * 刷新完成
     */
    @Override
    public void refreshComplete() {
        setRefreshType(1);
        if (refreshFrameLayout != null)
            refreshFrameLayout.finishRefresh(500, true, false);
        // Only has an effect when the content is a ScrollView and scrollViewContent has been
        // recorded.
        updateScrollViewContent(scrollViewContent, null);

    }
    protected void onRefreshBegin() {
        if(onRefreshListener!=null){
            onRefreshListener.onRefresh();
        }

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
    public void refreshError(Throwable ex) {
        setRefreshType(1);
        if (refreshFrameLayout != null)
            refreshFrameLayout.finishRefresh(false);
        // An error view that implements OnErrorViewListener is told about the exception before it
        // is shown.
        if(errorView instanceof OnErrorViewListener){
            ((OnErrorViewListener) errorView).onViewError(ex);
        }
        updateScrollViewContent(errorView, ex);
    }
    public View getContentView() {
        return contentView;
    }
    private View scrollViewContent = null;

    public void updateScrollViewContent(@Nullable View view, @Nullable Throwable ex) {
        // Replaces the ScrollView's only child with view. The first child seen is kept in
        // scrollViewContent, so later swaps do not overwrite it.
        if (contentView instanceof ScrollView && view != null) {
            View childContentView = ((ScrollView) contentView).getChildAt(0);
            if (scrollViewContent == null)
                scrollViewContent = childContentView;

            ((ScrollView) contentView).removeAllViews();
            ((ScrollView) contentView).addView(view);
        }
    }
    /**
     * The field initializer runs before the constructor body, so the configured header is read
     * when each controller is created.
     */
    private RefreshHeader refreshHeader = RefreshConfig.getInstance().getRefreshHeader();
}
