/*
 * Provides exactly one item that shows a caller-supplied view inside a RecyclerView in place of
 * the list. When the holder is created, the adapter detaches the view from any RecyclerView parent
 * it still has. When the holder is bound, it makes the item fill the current layout: full span in
 * a staggered grid, all spans in a grid, and match-parent params in a linear list when none are
 * set.
 */
package com.pelletro.refresh.core.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

/**
 * RecyclerView的 内部适配器，用作替换
 */
public class InnerRecyclerListAdapter extends RecyclerView.Adapter<InnerRecyclerListAdapter.ViewHolder> {
    private View showView;
    /**
     * onCreateViewHolder replaces this with the view's previous RecyclerView parent, so later
     * binds read that parent's layout manager.
     */
    private RecyclerView recyclerView;

    public InnerRecyclerListAdapter(RecyclerView recyclerView, View showView) {
        this.recyclerView = recyclerView;
        this.showView = showView;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        try {
            // A view can have only one parent, so it is removed from the RecyclerView that held it
            // before it becomes this holder's itemView. Any failure is printed and ignored.
            ViewParent lastParent = showView.getParent();
            if (lastParent instanceof RecyclerView) {
                recyclerView = (RecyclerView) lastParent;
            }
            recyclerView.removeView(showView); //移除 原有父视图的 引用
        } catch (Exception e) {
            e.printStackTrace();
        }
        return new ViewHolder(showView);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // The manager is read at bind time, so a manager switched in by setViewAdapter before this
        // adapter was set is the one used.
        final RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();

        if (layoutManager instanceof StaggeredGridLayoutManager) {
            ViewGroup.LayoutParams layoutParams = holder.itemView.getLayoutParams();
            if (layoutParams instanceof StaggeredGridLayoutManager.LayoutParams) {
                ((StaggeredGridLayoutManager.LayoutParams) layoutParams).setFullSpan(true);
                holder.itemView.setLayoutParams(layoutParams);
            } else {
                // Params of any other type are replaced by new staggered params that match the
                // parent in both directions.
                StaggeredGridLayoutManager.LayoutParams params = new StaggeredGridLayoutManager.LayoutParams(StaggeredGridLayoutManager.LayoutParams.MATCH_PARENT, StaggeredGridLayoutManager.LayoutParams.MATCH_PARENT);
                params.setFullSpan(true);
                holder.itemView.setLayoutParams(params);
            }
        } else if (layoutManager instanceof GridLayoutManager) {
            ((GridLayoutManager) layoutManager).setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    // While a state view shows, every position takes all spans; once the list
                    // adapter is back, each takes one span again.
                    return recyclerView.getAdapter() instanceof InnerRecyclerListAdapter ? ((GridLayoutManager) layoutManager).getSpanCount() : 1;
                }
            });
        } else if (layoutManager instanceof LinearLayoutManager) {
            ViewGroup.LayoutParams layoutParams = holder.itemView.getLayoutParams();
            // New params are set only when the view has none; params the caller already set are
            // kept unchanged.
            if (layoutParams == null) {
                layoutParams = new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.MATCH_PARENT);
                holder.itemView.setLayoutParams(layoutParams);
            }
        }
    }

    @Override
    public int getItemCount() {
        // There is always one item, the shown view.
        return 1;
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        public ViewHolder(View itemView) {
            super(itemView);
        }
    }

}
