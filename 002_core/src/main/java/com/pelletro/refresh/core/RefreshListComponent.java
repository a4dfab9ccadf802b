/*
 * Adds page-by-page loading on top of pull-down refresh. A refresh resets pageIndex and asks the
 * OnRefreshPageListener for page 1, and refreshMore asks for the next page; the caller reports
 * back through refreshComplete(list) or refreshError. isRefresh is raised when a page request goes
 * out and is cleared when it ends, and while it is set, new refreshes and page requests are
 * ignored. Results pass through switchAdapter and the subclass's setViewAdapter and
 * notifyDataSetChanged, which show the empty view, the error view or the data. A footer run by
 * MoreViewController shows the loading, retry and end-of-list states.
 */
package com.pelletro.refresh.core;

import android.content.Context;
import android.support.annotation.ColorInt;
import android.support.annotation.DrawableRes;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.pelletro.adapter.IListAdapter;
import com.pelletro.refresh.core.listener.OnRefreshPageListener;
import com.pelletro.refresh.core.listener.RefreshListListener;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class RefreshListComponent<TModel> extends RefreshComponent implements RefreshListListener<TModel> {

    /**
     * Counts the pages loaded so far. 0 means the first page has not arrived yet, and refreshError
     * uses this to choose between the error view and the footer's retry state.
     */
    protected int pageIndex = 0;
    /**
     * True from the moment a page request goes out until its result or error is handled.
     */
    protected boolean isRefresh = false;
    /**
     * Cleared once an empty later page marks the end of the data; every refresh resets it to true.
     */
    protected boolean isMoreData = true;
    protected boolean isLoadMoreEnable = false;
    protected int moreViewBackgroundResId = 0;
    protected int moreTextViewColor = 0;

    protected IListAdapter<TModel> listAdapter;
    protected OnRefreshPageListener onRefreshPageListener;
    protected MoreViewController moreViewController;

    /**
     * Footer states passed to setMoreStatus and shown by MoreViewController.setStatus. None, and
     * any value that method does not list, hides the footer.
     */
    protected static final int MoreStatus_None = 1000;
    protected static final int MoreStatus_Load = 1001;
    protected static final int MoreStatus_Error = 1002;
    protected static final int MoreStatus_Complete = 1003;
    protected static final int MoreStatus_NoMoreData = 1004;

    protected View emptyView = null;
    private String noMoreDataTips = "  已加载到底啦   ";
    private boolean clearDataWhenError = false;
    private boolean refreshAdapterAtOnce = true;

    public boolean isRefreshAdapterAtOnce() {
        return refreshAdapterAtOnce;
    }

    /**
     * 刷新数据后页面是否自动调用setAdapter,默认为true
     */
    public void setRefreshAdapterAtOnce(boolean refreshAdapterAtOnce) {
        this.refreshAdapterAtOnce = refreshAdapterAtOnce;
    }

    public boolean isClearDataWhenError() {
        return clearDataWhenError;
    }

    public void setClearDataWhenError(boolean clearDataWhenError) {
        this.clearDataWhenError = clearDataWhenError;
    }

    public RefreshListComponent(Context context, View rootView, IListAdapter<TModel> listAdapter) {
        super(context, rootView);
        this.listAdapter = listAdapter;
    }

    /**
     * 设置空白显示视图
     *
     * @param emptyView
     */
    public void setEmptyView(View emptyView) {
        this.emptyView = emptyView;
    }

    @Override
    public void setErrorView(View errorView) {
        super.setErrorView(errorView);
        //设置clearDataWhenError为真，出错时清空adapter数据
        setClearDataWhenError(true);
    }

    /**
     * 无更多数据时显示提示文字
     *
     * @param noMoreDataTips
     */
    public void setNoMoreDataTips(String noMoreDataTips) {
        this.noMoreDataTips = noMoreDataTips;
    }

    public IListAdapter<TModel> getListAdapter() {
        return listAdapter;
    }

    public void setOnRefreshPageListener(OnRefreshPageListener onRefreshPageListener) {
        this.onRefreshPageListener = onRefreshPageListener;
    }

    /**
     * 设置是否启用加载更多,默认不启用
     *
     * @param loadMoreEnable 是否启用
     */
    protected void setLoadMoreEnable(boolean loadMoreEnable) {
        isLoadMoreEnable = loadMoreEnable;
        if (isLoadMoreEnable) {
            createMoreViewController();
        }
    }

    public void setListAdapter(IListAdapter<TModel> listAdapter) {
        this.listAdapter = listAdapter;
    }

    @Override
    public void onRefreshBegin() {
        // A pull-down is dropped while a request is in flight. With load more on, the footer is
        // reset and page 1 is requested. With only a page listener, page 1 is requested without
        // touching the footer. With neither, the plain OnRefreshListener is called.
        if (!isRefresh) {
            pageIndex = 0;
            if (isLoadMoreEnable) {
                isMoreData = true;
                setMoreStatus(MoreStatus_None);
                onRefresh(pageIndex + 1);
            } else if (onRefreshPageListener != null) {
                onRefresh(pageIndex + 1);
            } else {
                super.onRefreshBegin();
            }
        }
    }

    @Override
    public void refreshBegin(int... type) {
        // Not started while a page request runs: onRefreshBegin would skip it and leave the
        // spinner running.
        if (!isRefresh)
            super.refreshBegin(type);
    }

    protected boolean isMoreData() {
        return isMoreData;
    }

    /**
     * 加载下一页数据
     */
    protected void refreshMore() {
        if (!isRefresh && isLoadMoreEnable && isMoreData()) {
            // Pull-down stays off while a next page loads; setMoreStatus turns it back on after.
            setPullDownRefreshEnabled(false);
            setMoreStatus(MoreStatus_Load);
            onRefresh(pageIndex + 1);
        }
    }

    /**
     * Marks a request as in flight only when a page listener exists to serve it.
     */
    private void onRefresh(int pageIndex) {
        if (onRefreshPageListener != null) {
            isRefresh = true;
            onRefreshPageListener.onRefresh(pageIndex);
        }
    }

    protected void setMoreStatus(int status) {
        // Pull-down is off only while a next page loads.
        setPullDownRefreshEnabled(status != MoreStatus_Load);
        // Reaching the end lasts until the next pull-down refresh resets isMoreData.
        if (MoreStatus_NoMoreData == status)
            isMoreData = false;
        // Every footer status update also ends the in-flight request.
        isRefresh = false;
        try {
            if (moreViewController != null)
                moreViewController.setStatus(status);
        } catch (Exception e) {
            e.printStackTrace();
            moreViewController.setStatus(0);
        }
    }

    /**
     * 下拉刷新结束
     *
     * @see #refreshComplete(List)
     */
    public void refreshComplete() {
        // Stops the spinner and restores the content first, then ends the in-flight request.
        super.refreshComplete();
        isRefresh = false;
    }

    protected boolean isEmptyList(List<?> list) {
        return list == null || list.size() == 0;
    }

    /**
     * With load more on, pageIndex counts up from the 0 set by the refresh: the first result makes
     * it 1 and the next makes it 2. With load more off, every result is treated as page 1.
     * pageIndex also grows on an empty later page, but isMoreData then stops further requests.
     */
    public void refreshComplete(List<TModel> list) {
        if (this.isLoadMoreEnable) {
            pageIndex++;
        } else {
            pageIndex = 1;
        }
        if (listAdapter != null) {
            // Page 1 chooses between the data and the empty view, stops the refresh and replaces
            // the list. A later empty page only moves the footer to its end state, and a non-empty
            // one ends the loading state and appends.
            if (pageIndex == 1 || !isLoadMoreEnable) {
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
    }

    public abstract void notifyDataSetChanged(int pageIndex, List<TModel> list);

    @Override
    public void refreshError(final Throwable ex) {
        // A failure before any page has loaded shows the error view, clearing the data first when
        // clearDataWhenError is set. A failed later page only puts the footer in its retry state;
        // pageIndex was not advanced, so the retry asks for the same page again.
        if (pageIndex == 0) {
            isRefresh = false;
            super.refreshError(ex);
            if (clearDataWhenError) {
                listAdapter.clear();
            }
            setViewAdapter(errorView);
            listAdapter.notifyDataSetChanged();
        } else {
            setMoreStatus(MoreStatus_Error);
        }
    }

    /**
     * Created once and then reused. The background and text color are applied only when it is
     * created, so their setters take effect only if called before load more is first enabled.
     */
    protected void createMoreViewController() {
        if (moreViewController == null)
            moreViewController = new MoreViewController(context, R.layout.refresh_item_loadmore);
    }


    protected class MoreViewController {
        private View moreView;
        private ProgressBar progressBar;
        private TextView textView;
        private int status;

        public MoreViewController(Context context, int resId) {
            ViewGroup parent = null;
            // Inflating against the RecyclerView gives the footer layout params that the
            // RecyclerView accepts, without attaching the footer; for any other content view no
            // parent is used.
            if (contentView instanceof RecyclerView) parent = (ViewGroup) contentView;
            moreView = LayoutInflater.from(context).inflate(resId, parent, false);
            if (moreViewBackgroundResId != 0)
                moreView.setBackgroundResource(moreViewBackgroundResId);
            progressBar = moreView.findViewById(R.id.progressBar);
            textView = moreView.findViewById(R.id.textView);
            if (moreTextViewColor != 0)
                textView.setTextColor(moreTextViewColor);
            // Stays hidden until the first status update.
            moreView.setVisibility(View.GONE);
            moreView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Tapping the footer retries after an error or loads the next page, but not
                    // while a request runs or after the end is reached.
                    if (!isRefresh && status != MoreStatus_NoMoreData) refreshMore();
                }
            });
        }

        public View getMoreView() {
            return moreView;
        }

        public void setStatus(int status) {
            // Every status starts from a visible footer with visible text and a hidden progress
            // bar; each case changes only what differs.
            moreView.setVisibility(View.VISIBLE);
            this.status = status;
            textView.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.GONE);
            switch (status) {
                case MoreStatus_Load:
                    progressBar.setVisibility(View.VISIBLE);
                    textView.setText(" 加载中...");
                    break;
                case MoreStatus_Error:
                    textView.setText("   点击加载更多   ");
                    break;
                case MoreStatus_Complete:
                    textView.setVisibility(View.GONE);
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
        moreViewBackgroundResId = resId;
    }

    @Override
    public void setMoreTextViewColor(@ColorInt int color) {
        moreTextViewColor = color;
    }

    @Override
    public boolean isLoadMoreEnable() {
        return isLoadMoreEnable;
    }

    private void switchAdapter(List<TModel> list) {
        // A null or empty first page shows the empty view. Data restores the real adapter and
        // applies the load-more flag registered for the adapter's class, keeping the current
        // setting when none was registered.
        if (list == null || list.isEmpty()) {
            setViewAdapter(emptyView);
        } else {
            setViewAdapter(null);
            if (listAdapter != null)
                setLoadMoreEnable(getAdapterLoadMore(listAdapter.getClass()));
        }
    }

    /**
     * 设置RecyclerView 适配器
     */
    public abstract void setViewAdapter(View view);

    /**
     * Per-adapter load-more flags keyed by class name; registering a class again overwrites its
     * entry.
     */
    private Map<String, Boolean> adapterLoadMoreMap = new HashMap<>();

    @Override
    public void registerAdapterLoadMore(Class<? extends IListAdapter> listAdapterClass, boolean isLoadMoreEnable) {
        adapterLoadMoreMap.put(listAdapterClass.getName(), isLoadMoreEnable);
    }

    public boolean getAdapterLoadMore(Class<? extends IListAdapter> listAdapterClass) {
        Boolean isLoadMoreEnable = adapterLoadMoreMap.get(listAdapterClass.getName());
        return isLoadMoreEnable == null ? this.isLoadMoreEnable : isLoadMoreEnable;
    }

    /**
     * Changing pageIndex from outside shifts which page the next request asks for and whether an
     * error is handled as a first-page error.
     */
    public void setPageIndex(int pageIndex) {
        this.pageIndex = pageIndex;
    }

    public int getPageIndex() {
        return pageIndex;
    }
}
