/*
 * Drives a RecyclerView for the refresh controller. It attaches the list adapter, swaps in a
 * one-item InnerRecyclerListAdapter to show a given view, and swaps the list adapter back when
 * that view is cleared. When auto switching is on, a map keyed by class name holds one
 * LayoutManager per adapter class, so each swap restores the matching layout; initView seeds that
 * map with the view's current manager. An internal scroll listener refreshes staggered span
 * assignments and forwards events to onScrollListener. Page results go through
 * notifyDataSetChanged, which replaces the list on page 1 and appends on later pages.
 */
package com.pelletro.refresh.core;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.pelletro.adapter.BaseLoadMoreRecyclerViewAdapter;
import com.pelletro.adapter.IListAdapter;
import com.pelletro.adapter.viewholder.BaseRecyclerViewHolder;
import com.pelletro.refresh.core.adapter.InnerRecyclerListAdapter;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * RecyclerView的 刷新控制器
 * 增加了 RecyclerView的 自动切换 LayoutManager ,和增加默认的加载更多视图
 * 修复了 StaggeredGridLayoutManager 切换adapter后的显示问题
 */
public class RefreshRecyclerController<TModel> extends RefreshListController<TModel> {
    /**
     * 外部设置的滚动监听，由内部滚动监听转发
     */
    protected RecyclerView.OnScrollListener onScrollListener;
    /**
     * 当切换adapter时是否 自动切换 LayoutManager
     */
    private boolean isAutoSwitchLayoutManager = true;
    /**
     * 保存adapter所对应的 LayoutManager (当isAutoSwitchLayoutManager为true可用)
     */
    private Map<String, RecyclerView.LayoutManager> layoutManagerMap = new HashMap<>();

    /**
     * Only setViewAdapter reads this flag; when it is false, every swap leaves in place whatever
     * LayoutManager the RecyclerView already has.
     */
    public void setAutoSwitchLayoutManager(boolean autoSwitchLayoutManager) {
        isAutoSwitchLayoutManager = autoSwitchLayoutManager;
    }

    public RefreshRecyclerController(Context context, View rootView, IListAdapter<TModel> listAdapter) {
        super(context,rootView,listAdapter);
    }

    /**
     * 注册adapter所对应的 LayoutManager
     * @param cls 继承于IListAdapter 的 adapter 类型
     * @param layoutManager LayoutManager对象
     */
    public void registerAdapterLayoutManager(Class<? extends IListAdapter> cls, RecyclerView.LayoutManager layoutManager) {
        // Keys are class names, so registering the same class again replaces the earlier manager,
        // and all instances of one adapter class share one manager.
        layoutManagerMap.put(cls.getName(), layoutManager);
    }

    @Override
    public void initView() {
        super.initView();
        // The cast assumes the list adapter is also a RecyclerView.Adapter; if it is not, this
        // throws ClassCastException.
        getContentView().setAdapter((RecyclerView.Adapter) listAdapter);
        //默认当前的 LayoutManager 为第一个adapter的 LayoutManager
        registerAdapterLayoutManager(listAdapter.getClass(), getContentView().getLayoutManager());
        //增加对 StaggeredGridLayoutManager 切换 adapter后的 显示问题的处理
        getContentView().addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(final RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Invalidating span assignments on every scroll state change makes a staggered
                // manager recompute item columns after an adapter swap; other managers skip this.
                if (recyclerView.getLayoutManager() instanceof StaggeredGridLayoutManager) {
                    StaggeredGridLayoutManager layoutManager = (StaggeredGridLayoutManager) recyclerView.getLayoutManager();
                    layoutManager.invalidateSpanAssignments();
                }
                // Forwarding happens after the internal handling, and the field is read on each
                // event, so a listener set after initView still gets calls.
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
        // The cast assumes the root content view is a RecyclerView.
        return (RecyclerView) super.getContentView();
    }

    /**
     * 启用或 不启用 加载更多功能
     * @param loadMoreEnable true 为启用
     */
    @Override
    @Deprecated
    public void setLoadMoreEnable(boolean loadMoreEnable) {
        // Records the flag for the current adapter class first, then applies it through the
        // parent. For load-more adapters it also installs a creator that delegates to
        // createLoadMoreViewHolder.
        registerAdapterLoadMore(listAdapter.getClass(), loadMoreEnable);
        super.setLoadMoreEnable(loadMoreEnable);
        if (listAdapter instanceof BaseLoadMoreRecyclerViewAdapter) {
            ((BaseLoadMoreRecyclerViewAdapter)listAdapter).setLoadMoreEnable(loadMoreEnable);
            ((BaseLoadMoreRecyclerViewAdapter)listAdapter).setLoadMoreViewHolderCreator(new BaseLoadMoreRecyclerViewAdapter.LoadMoreViewHolderCreator() {
                @Override
                public BaseRecyclerViewHolder createViewHolder(Context context, ViewGroup parent) {
                    return createLoadMoreViewHolder();
                }
            });
        }
    }

    /**
     * 创建加载更多的 ViewHolder 具体内容可自由定义,重写此方法
     * @return 加载更多的 ViewHolder
     */
    protected BaseRecyclerViewHolder createLoadMoreViewHolder() {
        // The default footer inflates refresh_item_loadmore and hands its root view to
        // moreViewController during initView.
        return new BaseRecyclerViewHolder(context,null) {
            @Override
            protected int layoutId() {
                return R.layout.refresh_item_loadmore;
            }
            @Override
            protected void initView() {
                super.initView();
                moreViewController.update(itemView);
            }

            @Override
            protected void update(Object data) {
                // Each bind posts a click on the footer rather than clicking at once, so the
                // footer's click handling runs after the current bind returns, every time the
                // footer is bound.
                itemView.post(new Runnable() {
                    @Override
                    public void run() {
                        itemView.callOnClick();
                    }
                });
            }
        };
    }

    /**
     * 设置adapter后 对 LayoutManager 进行自动切换
     * @param view 要显示的视图，为 null 时恢复原有 adapter
     */
    @Override
    public void setViewAdapter(View view) {
        // A non-null view replaces the list with a single full-width item holding that view; null
        // restores the list adapter.
        if (view != null) {
            if (isAutoSwitchLayoutManager) { //使用内部adapter
                RecyclerView.LayoutManager manager = layoutManagerMap.get(InnerRecyclerListAdapter.class.getName());
                // The inner adapter gets a LinearLayoutManager unless one was registered for
                // InnerRecyclerListAdapter beforehand; that manager is created once and then
                // reused from the map.
                if (manager == null) {
                    manager = new LinearLayoutManager(context);
                    layoutManagerMap.put(InnerRecyclerListAdapter.class.getName(), manager);
                }
                getContentView().setLayoutManager(manager);
            }

            InnerRecyclerListAdapter innerRecyclerListAdapter = new InnerRecyclerListAdapter(getContentView(), view);
            getContentView().setAdapter(innerRecyclerListAdapter);
            innerRecyclerListAdapter.notifyItemChanged(0); //通知刷新以显示视图
        } else {
            if (isAutoSwitchLayoutManager) { //使用原有adapter
                //每次切换成 原来的 LayoutManager
                RecyclerView.LayoutManager manager = layoutManagerMap.get(listAdapter.getClass().getName());
                // No manager is found when listAdapter's class was never registered, for example
                // if it differs from the class recorded in initView; the current manager then
                // stays.
                if (manager != null) {
                    getContentView().setLayoutManager(manager);
                }
            }
            RecyclerView.Adapter lastAdapter = getContentView().getAdapter();
            // The list adapter is reattached only when a state view is showing or
            // isRefreshAdapterAtOnce asks for it; otherwise the current adapter is left alone.
            if (lastAdapter instanceof InnerRecyclerListAdapter || isRefreshAdapterAtOnce()) {
                getContentView().setAdapter((RecyclerView.Adapter) listAdapter);
            }
        }
    }

    /**
     * 处理 pageIndex == 1 ，调用 notifyDataSetChanged 来解决 FullSpan的失效问题
     * @param pageIndex 页码
     * @param list 本页数据
     */
    @Override
    public void notifyDataSetChanged(int pageIndex, List<TModel> list) {
        // Page 1 replaces the whole list and forces a full rebind, which also re-applies full-span
        // items in staggered layouts.
        if (pageIndex == 1) {
            listAdapter.setList(list);
            listAdapter.notifyDataSetChanged();
        } else {
            listAdapter.addList(list);
            try {
                //会使FullSpan 失效
                List<TModel> dataList = listAdapter.getList();
                if (dataList != null && list != null) {
                    ((RecyclerView.Adapter) listAdapter).notifyItemRangeInserted(dataList.size() - list.size() + 1, list.size());
                }
            } catch (Exception e) {
                // If the range notification throws, the error is printed and a full refresh is
                // used instead.
                e.printStackTrace();
                listAdapter.notifyDataSetChanged();
            }
        }
    }
}
