// Stands in for the maker's adapter library (com.pelletro.adapter), which can't be had.
package com.pelletro.adapter.viewholder;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import android.support.v7.widget.RecyclerView;

/**
 * One RecyclerView row. itemView holds the layout that layoutId() names; initView() runs once it
 * is there, update(Object) on every bind.
 */
public abstract class BaseRecyclerViewHolder extends RecyclerView.ViewHolder {
    protected Context context;

    /**
     * @param parent the list the row is made for; may be null
     */
    public BaseRecyclerViewHolder(Context context, ViewGroup parent) {
        super(new FrameLayout(context));
        this.context = context;
        LayoutInflater.from(context).inflate(layoutId(), (ViewGroup) itemView, true);
        initView();
    }

    protected abstract int layoutId();

    protected void initView() {
    }

    protected abstract void update(Object data);

    /**
     * Shows the given row in itemView.
     */
    public void bind(Object data) {
        update(data);
    }
}
