/*
 * Drives a RecyclerView for a paged, refreshable list by swapping between the real list adapter
 * and an InnerRecyclerListAdapter that shows one given view (or a blank one). Each adapter class
 * name maps to its own LayoutManager, so switching adapters can also switch layouts: initView
 * records the list's starting manager, and the inner adapter lazily gets a LinearLayoutManager.
 * Paged data replaces the list on page 1 and appends with a range insert afterwards. Scroll events
 * pass through an internal listener that forwards to the optional onScrollListener.
 */
package com.pelletro.refresh.core;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.View;
import android.view.ViewGroup;

import com.pelletro.adapter.BaseHeaderRecyclerViewAdapter;
import com.pelletro.adapter.BaseLoadMoreRecyclerViewAdapter;
import com.pelletro.adapter.IListAdapter;
import com.pelletro.adapter.viewholder.BaseRecyclerViewHolder;
import com.pelletro.refresh.core.adapter.InnerRecyclerListAdapter;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RefreshRecyclerController<TModel> extends RefreshListController<TModel> {
    protected RecyclerView.OnScrollListener onScrollListener;

    private boolean isAutoSwitchLayoutManager = true;//一次请求状态切换时， 是否自动切换 LayoutManager

    /**
     * Keys are class names, so a second registration for the same adapter class replaces the
     * earlier manager.
     */
    private Map<String/*AdapterName*/, RecyclerView.LayoutManager> layoutManagerMap = new HashMap<>();

    public void setAutoSwitchLayoutManager(boolean autoSwitchLayoutManager) {
        isAutoSwitchLayoutManager = autoSwitchLayoutManager;
    }

    public RefreshRecyclerController(Context context, View rootView, IListAdapter<TModel> listAdapter) {
        super(context, rootView, listAdapter);
    }

    public void registerAdapterLayoutManager(Class<? extends IListAdapter> listAdapterClass, RecyclerView.LayoutManager layoutManager) {
        layoutManagerMap.put(listAdapterClass.getName(), layoutManager);
    }

    @Override
    public void initView() {
        super.initView();
        // Stores whatever LayoutManager the RecyclerView has at this point, so
        // setViewAdapter(null) can put it back after a single view was shown.
        registerAdapterLayoutManager(listAdapter.getClass(), getContentView().getLayoutManager());

        getContentView().addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // On every scroll-state change a staggered grid recomputes its span assignments,
                // so items may be reshuffled between spans.
                if (recyclerView.getLayoutManager() instanceof StaggeredGridLayoutManager) {
                    StaggeredGridLayoutManager layoutManager = (StaggeredGridLayoutManager) recyclerView.getLayoutManager();
                    layoutManager.invalidateSpanAssignments();
                }

                // The external listener is optional and is called after the internal handling.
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
        // Throws ClassCastException if the content view is not a RecyclerView.
        return (RecyclerView) super.getContentView();
    }

    @Deprecated
    @Override
    public void setLoadMoreEnable(boolean loadMoreEnable) {
        // The setting is recorded per adapter class before the base class handles it. Only
        // adapters that support a load-more footer get the creator, which delegates to
        // createLoadMoreViewHolder so a subclass can supply its own footer.
        registerAdapterLoadMore(listAdapter.getClass(), loadMoreEnable);
        super.setLoadMoreEnable(loadMoreEnable);
        if (listAdapter instanceof BaseLoadMoreRecyclerViewAdapter) {
            ((BaseLoadMoreRecyclerViewAdapter) listAdapter).setLoadMoreEnable(loadMoreEnable);
            ((BaseLoadMoreRecyclerViewAdapter) listAdapter).setLoadMoreViewHolderCreator(new BaseLoadMoreRecyclerViewAdapter.LoadMoreViewHolderCreator() {
                @Override
                public BaseRecyclerViewHolder createViewHolder(Context context, ViewGroup parent) {
                    return createLoadMoreViewHolder();
                }
            });
        }
    }

    /**
     * Builds the footer from refresh_item_loadmore and hands its item view to moreViewController
     * once, at creation. Each bind posts a click on the item view, so the click runs after binding
     * returns, not during it.
     */
    protected BaseRecyclerViewHolder createLoadMoreViewHolder() {
        return new BaseRecyclerViewHolder(context, null) {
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
                itemView.post(new Runnable() {
                    @Override
                    public void run() {
                        itemView.callOnClick();
                    }
                });
            }
        };
    }

    @Override
    public void setViewAdapter(View view) {
        if (view != null) {
            // When this is false, the RecyclerView keeps whatever LayoutManager it already has.
            if (isAutoSwitchLayoutManager) {
                RecyclerView.LayoutManager layoutManager = layoutManagerMap.get(InnerRecyclerListAdapter.class.getName());
                if (layoutManager == null) {
                    // Created only once; later calls reuse the manager stored under the inner
                    // adapter's class name.
                    layoutManager = new LinearLayoutManager(context);
                    layoutManagerMap.put(InnerRecyclerListAdapter.class.getName(), layoutManager);
                }
                getContentView().setLayoutManager(layoutManager);
            }

            final InnerRecyclerListAdapter innerListAdapter = new InnerRecyclerListAdapter(getContentView(), view);
            getContentView().setAdapter(innerListAdapter);
            // Refreshes the single item so the given view is bound.
            innerListAdapter.notifyItemChanged(0);
        } else { // 回滚 原本的 adapter
            if (isAutoSwitchLayoutManager) {
                RecyclerView.LayoutManager layoutManager = layoutManagerMap.get(listAdapter.getClass().getName());
                // A class with no registered manager leaves the current layout in place.
                if (layoutManager != null) {
                    getContentView().setLayoutManager(layoutManager);
                }
            }

            RecyclerView.Adapter adapter = getContentView().getAdapter();
            // The list adapter is put back only if the inner adapter is showing or
            // isRefreshAdapterAtOnce returns true; otherwise the current adapter stays.
            if (adapter instanceof InnerRecyclerListAdapter || isRefreshAdapterAtOnce()) {
                getContentView().setAdapter((RecyclerView.Adapter) listAdapter);
            }
        }
    }

    @Override
    public void notifyDataSetChanged(int pageIndex, List<TModel> data) {
        // Page 1 replaces the whole list; any other page index appends.
        if (pageIndex == 1) {
            listAdapter.setList(data);
            listAdapter.notifyDataSetChanged();
        } else {
            listAdapter.addList(data);
            try {
                List<TModel> list = listAdapter.getList();
                // If the list or the new data is null, the data is still added, but no insert
                // notification is sent.
                if (list != null && data != null) {
                    // Start position is headers plus the list size minus the new items plus one.
                    // For example, 1 header, 25 items after adding 5 gives 1 + 25 - 5 + 1 = 22,
                    // with count 5.
                    int headerCount = listAdapter instanceof BaseHeaderRecyclerViewAdapter ? ((BaseHeaderRecyclerViewAdapter) listAdapter).getHeaderViewCount() : 0;
                    ((RecyclerView.Adapter) listAdapter).notifyItemRangeInserted(headerCount + list.size() - data.size() + 1, data.size());
                }
            } catch (Exception e) {
                // Any failure while computing the range falls back to a full data-set refresh.
                e.printStackTrace();
                listAdapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public void refreshError(Throwable ex) {
        // Ensures the RecyclerView has the list adapter before the base error handling runs, in
        // case no adapter was ever set.
        if (getContentView().getAdapter() == null) {
            getContentView().setAdapter((RecyclerView.Adapter) listAdapter);
        }
        super.refreshError(ex);
    }

    public void showBlankAdapter() {
        // Shows an empty plain View through the inner adapter, without touching the LayoutManager.
        InnerRecyclerListAdapter adapter = new InnerRecyclerListAdapter(getContentView(), new View(context));
        getContentView().setAdapter(adapter);
        adapter.notifyDataSetChanged();
    }
}
