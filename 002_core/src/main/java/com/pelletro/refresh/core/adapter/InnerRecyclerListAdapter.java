/*
 * Shows one given view as the single item of a RecyclerView. The constructor makes sure a usable
 * layout manager is set. onCreateViewHolder detaches showView from its earlier parent and wraps
 * it. onBindViewHolder then makes that item fill the row for whichever layout manager is active.
 * The recyclerView field is shared by these steps and can be switched to showView's current
 * RecyclerView parent.
 */
package com.pelletro.refresh.core.adapter;

import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

public class InnerRecyclerListAdapter extends RecyclerView.Adapter<InnerRecyclerListAdapter.ViewHolder> {

    private View showView;
    /**
     * Replaced in onCreateViewHolder when showView already sits in a RecyclerView, so binding
     * reads that list's layout manager.
     */
    private RecyclerView recyclerView;
    public InnerRecyclerListAdapter(RecyclerView recyclerView, View showView) {
        this.recyclerView = recyclerView ;
        // A linear or grid layout manager already set on recyclerView is kept. A missing one, or a
        // staggered grid, which would keep this view's span lines and lay the list out blank when
        // it returns, is replaced with a vertical LinearLayoutManager.
        RecyclerView.LayoutManager layoutManager = this.recyclerView.getLayoutManager();
        if (layoutManager == null || layoutManager instanceof StaggeredGridLayoutManager)
            this.recyclerView.setLayoutManager(new LinearLayoutManager(recyclerView.getContext()));
        this.showView = showView;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // A view can have only one parent, so showView is removed before wrapping. Any exception
        // here is printed, and the holder is still created.
        try {
            //把中间的view从上一个布局中 移动到 新的布局中
            ViewParent lastParent = showView.getParent();
            if (lastParent instanceof RecyclerView) {
                recyclerView = (RecyclerView) lastParent;
            }
            recyclerView.removeView(showView);
        }catch (Exception e){
            e.printStackTrace();
        }
        // Every holder wraps this same showView instance.
        return new ViewHolder(showView);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        if (layoutManager instanceof StaggeredGridLayoutManager) {
            //判断是否为staggeredGridLayoutManager
            ViewGroup.LayoutParams layoutParams = holder.itemView.getLayoutParams();
            // Existing staggered params are reused. Any other params type is replaced with
            // match_parent staggered params so that setFullSpan applies.
            if (layoutParams instanceof  StaggeredGridLayoutManager.LayoutParams) {
                StaggeredGridLayoutManager.LayoutParams p = (StaggeredGridLayoutManager.LayoutParams) layoutParams;
                //让该holder独占一行
                p.setFullSpan(true);
                holder.itemView.setLayoutParams(p);
            }else {
                StaggeredGridLayoutManager.LayoutParams p = new StaggeredGridLayoutManager.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                //让该holder独占一行
                p.setFullSpan(true);
                holder.itemView.setLayoutParams(p);
            }
        }else if (layoutManager instanceof GridLayoutManager){
            ((GridLayoutManager)layoutManager).setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                // This lookup stays installed after binding and is consulted on every later
                // layout. With spanCount 3 it returns 3 while this adapter is attached and 1
                // otherwise.
                @Override
                public int getSpanSize(int position) {
                    //让该holder独占一行
                    // Once the list adapter is back, each position takes one span again.
                    return recyclerView.getAdapter() instanceof InnerRecyclerListAdapter ? ((GridLayoutManager)layoutManager).getSpanCount() : 1;
                }
            });
        }else if (layoutManager instanceof LinearLayoutManager) {
            // Reached only for plain linear managers, because GridLayoutManager, a
            // LinearLayoutManager subclass, is tested first. Params are created only when the view
            // has none, and existing ones are kept.
            ViewGroup.LayoutParams layoutParams = holder.itemView.getLayoutParams();
            if (layoutParams==null) {
                layoutParams = new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                holder.itemView.setLayoutParams(layoutParams);
            }
        }
    }

    @Override
    public int getItemCount() {
        // One item, so showView is the whole list content.
        return 1;
    }

    /**
     * Holds no state of its own; itemView is showView.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        public ViewHolder(View itemView) {
            super(itemView);
        }
    }


}
