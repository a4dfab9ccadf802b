/*
 * Adds paging to the refresh controller for list views. pageIndex counts the pages loaded since
 * the last pull-down. isRefresh marks a page request in flight and blocks new ones. A pull-down
 * resets paging and asks OnRefreshPageListener for page 1, and reaching the end or tapping the
 * footer asks for the next page. The caller reports the outcome through refreshComplete(data) or
 * refreshError. Those pick the adapter or placeholder view, update the footer state held by
 * MoreViewController, and hand data to the subclass's notifyDataSetChanged. Whether load-more is
 * enabled can be set per adapter class through registerAdapterLoadMore.
 */
package com.pelletro.refresh.core;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.ColorInt;
import androidx.annotation.DrawableRes;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.pelletro.adapter.IListAdapter;
import com.pelletro.refresh.core.listener.OnRefreshPageListener;
import com.pelletro.refresh.core.listener.RefreshListListener;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 下拉刷新上滑加载更多列表(包含RecycleView、AbsListView)
 */
public abstract class RefreshListController<TModel> extends RefreshController implements RefreshListListener<TModel> {
    /**
     * 0 means no page is loaded yet; refreshError relies on this to tell a failed first page from
     * a failed later one.
     */
    protected int pageIndex = 0;
    /**
     * Set only when a page request goes to OnRefreshPageListener; cleared by setMoreStatus,
     * refreshComplete and a first-page refreshError.
     */
    protected boolean isRefresh = false;
    /**
     * Becomes false on MoreStatus_NoMoreData and true again only on a pull-down with load-more
     * enabled.
     */
    protected boolean isMoreData = true;
    protected boolean isLoadMoreEnable = false;
    protected int moreViewBackgroundResId = 0;
    protected int moreTextViewColor = 0;
    protected IListAdapter<TModel> listAdapter;
    protected OnRefreshPageListener onRefreshPageListener;
    protected MoreViewController moreViewController;
    /**
     * Holds one of the MoreStatus_ constants below.
     */
    protected int moreViewStatus = MoreStatus_None;//加载更多view的状态
    public static final int MoreStatus_None = 1000;
    public static final int MoreStatus_Load = 1001;
    public static final int MoreStatus_Error = 1002;
    public static final int MoreStatus_Complete = 1003;
    public static final int MoreStatus_NoMoreData = 1004;//没有更多数据

    public RefreshListController(Context context, View rootView, IListAdapter<TModel> listAdapter) {
        super(context, rootView);
        this.listAdapter = listAdapter;
    }

    protected View emptyView = null;//为空时的View

    public void setEmptyView(View emptyView) {
        this.emptyView = emptyView;
    }

    @Override
    public void setErrorView(View errorView) {
        super.setErrorView(errorView);
        // Providing an error view also turns on clearing the adapter's data when the first page
        // fails.
        setClearDataWhenError(true);
    }

    private String noMoreDataTips = "  已加载到底啦   ";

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
        if (isLoadMoreEnable)
            createMoreViewController();

    }

    public void setListAdapter(IListAdapter<TModel> listAdapter) {
        this.listAdapter = listAdapter;
    }

    /**
     * 下拉刷新，显示第一页数据
     */
    @Override
    public void onRefreshBegin() {
        // Ignored while a page request runs. Otherwise paging restarts at page 1; with load-more
        // on, the footer is reset to None.
        if (!isRefresh) {
            pageIndex = 0;
            if (isLoadMoreEnable) {
                isMoreData = true;
                setMoreStatus(MoreStatus_None);
                onRefresh(pageIndex + 1);
            } else {
                // Without load-more, the page listener gets page 1 directly and isRefresh is not
                // set; without a page listener, the plain OnRefreshListener from the base class is
                // called.
                if (onRefreshPageListener != null) {
                    onRefreshPageListener.onRefresh(pageIndex + 1);
                } else
                    super.onRefreshBegin();
            }
        }
    }

    @Override
    public void refreshBegin(int... type) {
        // Not started while a page request runs: onRefreshBegin would skip it and leave the
        // header spinning.
        if (!isRefresh)
            super.refreshBegin(type);
    }

    /*
     * 是否拥有更多数据
     */
    protected boolean isMoreData() {
        return isMoreData;
    }

    /**
     * 刷新更多数据
     */
    protected void refreshMore() {
        // All three must hold: nothing in flight, load-more enabled, and the last page was not
        // empty.
        if (!isRefresh && isLoadMoreEnable && isMoreData()) {
            setMoreStatus(MoreStatus_Load);
            onRefresh(pageIndex + 1);
        }
    }

    /**
     * @param pageIndex:页数
     */
    private void onRefresh(int pageIndex) {
        // isRefresh is set only when someone will answer the request; with no listener, nothing is
        // marked as pending.
        if (onRefreshPageListener != null) {
            isRefresh = true;
            onRefreshPageListener.onRefresh(pageIndex);
        }
    }

    /**
     * 加载更多view的控制器
     */
    protected class MoreViewController {
        private ProgressBar progressBar;
        private TextView textView;
        private View moreView;

        public MoreViewController(Context context, int resource) {
            ViewGroup parent = null;
            // With a RecyclerView as parent, the inflated layout gets RecyclerView layout params;
            // for an AbsListView no parent is passed.
            if (contentView instanceof RecyclerView)
                parent = (ViewGroup) contentView;
            moreView = LayoutInflater.from(context).inflate(resource, parent, false);
            moreView.setVisibility(View.GONE);
            // The footer starts hidden until a status makes it visible.
            update(moreView);
        }

        public void update(View view) {
            this.moreView = view;
            if (moreViewBackgroundResId != 0)
                view.setBackgroundResource(moreViewBackgroundResId);
            // The layout must contain views with ids progressBar and textView; setStatus uses
            // both.
            progressBar = view.findViewById(R.id.progressBar);
            textView = view.findViewById(R.id.textView);
            if (moreTextViewColor != 0)
                textView.setTextColor(moreTextViewColor);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Tapping the footer retries or loads the next page, except while loading or
                    // once the end is reached.
                    if (!isRefresh && status != MoreStatus_NoMoreData) {
                        refreshMore();
                    }
                }
            });
        }

        public View getMoreView() {
            return moreView;
        }

        private int status;

        public void setStatus(int status) {
            // Each call first resets to visible view, visible text and hidden spinner, so every
            // case only changes what differs.
            moreView.setVisibility(View.VISIBLE);
            this.status = status;
            textView.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.GONE);
            switch (status) {
                case MoreStatus_None:
                    moreView.setVisibility(View.GONE);
                    break;
                case MoreStatus_Load:
                    progressBar.setVisibility(View.VISIBLE);
                    textView.setText(" 加载中...");
                    break;
                case MoreStatus_Error:
                    textView.setText("   点击加载更多   ");
                    break;
                case MoreStatus_Complete:
                    // Complete keeps the footer's space but hides its text.
                    textView.setVisibility(View.GONE);
                    break;
                case MoreStatus_NoMoreData:
                    textView.setText(noMoreDataTips);
                    break;
                // Unknown values, such as 0, hide the footer.
                default:
                    moreView.setVisibility(View.GONE);
                    break;
            }
        }

    }


    protected void setMoreStatus(int status) {
        // While a next page loads, the pull-down gesture is blocked; every other status unblocks
        // it, but only if pull-down is enabled at all.
        if (isPullDownRefreshEnabled()) {
            if (status == MoreStatus_Load)
                refreshFrameLayout.setEnabled(false);
            else
                refreshFrameLayout.setEnabled(true);

        }
        if (MoreStatus_NoMoreData == status)
            isMoreData = false;
        // Any status change ends the in-flight request.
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

    /**
     * 刷新完成
     */
    @Override
    public void refreshComplete() {
        super.refreshComplete();

        isRefresh = false;
    }

    protected boolean isEmptyList(List<?> data) {
        return data == null || data.size() == 0;
    }

    /**
     * 刷新完成
     */
    @Override
    public void refreshComplete(List<TModel> data) {
        // Example with load-more on: a pull-down sets pageIndex to 0, and the first result makes
        // it 1 and replaces the list. The next result makes it 2 and is appended. An empty result
        // makes it 3 and marks the end. Without load-more, pageIndex stays at 1, so every result
        // replaces the list.
        setRefreshType(1);
        //加载更多，pageIndex应该在检查有无数据前
        if (isLoadMoreEnable) {
            pageIndex++;
        } else {
            pageIndex = 1;
        }

        // The first page chooses the real adapter or the empty view, stops the header animation,
        // then fills the adapter.
        if (pageIndex == 1) {
            switchAdapter(data);
            refreshComplete();
            notifyDataSetChanged(pageIndex, data);
        } else if (isEmptyList(data)) {
            setMoreStatus(MoreStatus_NoMoreData);
        } else {
            setMoreStatus(MoreStatus_Complete);
            notifyDataSetChanged(pageIndex, data);
        }
    }
    private boolean clearDataWhenError = false;

    public boolean isClearDataWhenError() {
        return clearDataWhenError;
    }

    public void setClearDataWhenError(boolean clearDataWhenError) {
        this.clearDataWhenError = clearDataWhenError;
    }

    /**
     * 刷新通知适配器数据更新
     */
    public abstract void notifyDataSetChanged(int pageIndex, List<TModel> data);



    /**
     * 错误处理
     */
    @Override
    public void refreshError(Throwable ex) {
        // pageIndex 0 means the first page failed. The error view replaces the list through a
        // placeholder adapter, and the data is cleared first when clearDataWhenError is on. A
        // failed later page only switches the footer to tap-to-retry.
        if (pageIndex == 0) {
            isRefresh = false;
            super.refreshError(ex);
            if(clearDataWhenError)
                listAdapter.clear();
            setViewAdapter(errorView);
            listAdapter.notifyDataSetChanged();
        } else {
            setMoreStatus(MoreStatus_Error);
        }
    }

    protected void createMoreViewController() {
        // Created once and reused; the footer layout is inflated only the first time load-more is
        // enabled.
        if (moreViewController == null)
            moreViewController = new MoreViewController(context, R.layout.refresh_item_loadmore);
    }

    /**
     * 设置加载更多View的背景
     */
    @Override
    public void setMoreViewBackgroundResource(@DrawableRes int resid) {
        moreViewBackgroundResId = resid;
    }

    @Override
    public void setMoreTextViewColor(@ColorInt int color) {
        this.moreTextViewColor = color;
    }

    public boolean isLoadMoreEnable() {
        return isLoadMoreEnable;
    }

    /**
     * 刷新完成切换适配器
     */
    private void switchAdapter(List<TModel> data) {
        // A null or empty first page shows emptyView; otherwise the real adapter returns, and
        // load-more is reapplied from the setting for its class.
        if (data == null || data.isEmpty()) {
            setViewAdapter(emptyView);
        } else {
            setViewAdapter(null);
            setLoadMoreEnable(getAdapterLoadMore(listAdapter.getClass()));
        }
    }

    public abstract void setViewAdapter(@Nullable View view);

    public int getMoreViewStatus() {
        return moreViewStatus;
    }

    public boolean isMoreLoading() {
        return this.moreViewStatus == MoreStatus_Load;
    }

    private Map<String, Boolean> adapterLoadMoreMap = new HashMap<String, Boolean>();

    @Override
    public void registerAdapterLoadMore(Class<? extends IListAdapter> listAdapterClass, boolean isLoadMoreEnable) {
        // Keyed by class name, so it applies to every instance of that adapter class.
        adapterLoadMoreMap.put(listAdapterClass.getName(), isLoadMoreEnable);
    }

    public boolean getAdapterLoadMore(Class<? extends IListAdapter> listAdapterClass) {
        Boolean isLoadMoreEnable = adapterLoadMoreMap.get(listAdapterClass.getName());
        // An unregistered class keeps the current isLoadMoreEnable value.
        return isLoadMoreEnable == null ? this.isLoadMoreEnable : isLoadMoreEnable;
    }

    /**
     * 刷新完成后，是否立马刷新适配器
     */
    private boolean refreshAdapterAtOnce = true;

    public boolean isRefreshAdapterAtOnce() {
        return refreshAdapterAtOnce;
    }

    public void setRefreshAdapterAtOnce(boolean refreshAdapterAtOnce) {
        this.refreshAdapterAtOnce = refreshAdapterAtOnce;
    }

    public void setPageIndex(int pageIndex) {
        this.pageIndex = pageIndex;
    }

    public int getPageIndex() {
        return pageIndex;
    }
}
