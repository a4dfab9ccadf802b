/*
 * Wraps one given view as the only row of a list adapter. getCount reports one row, and each
 * holder from getViewHolder sets showView as its root inside layoutId and returns 0. update does
 * nothing, so bound data never changes the view.
 */
package com.pelletro.refresh.core.adapter;

import android.content.Context;
import android.view.View;

import com.pelletro.adapter.BaseListViewAdapter;
import com.pelletro.adapter.viewholder.BaseViewHolder;

public class InnerAbsListAdapter extends BaseListViewAdapter {

    protected View showView;

    public InnerAbsListAdapter(Context context, View showView) {
        super(context);
        this.showView = showView;
    }


    @Override
    protected BaseViewHolder getViewHolder(int viewType) {
        return new BaseViewHolder(context) {
            @Override
            protected int layoutId() {
                setRootView(showView);
                return 0;
            }

            @Override
            protected void update(Object data) {

            }
        };
    }

    @Override
    public int getCount() {
        // Fixed at one row, so the list shows showView alone.
        return 1;
    }

}
