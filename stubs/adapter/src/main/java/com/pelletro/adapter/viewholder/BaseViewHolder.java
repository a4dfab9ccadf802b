// Stands in for the maker's adapter library (com.pelletro.adapter), which can't be had.
package com.pelletro.adapter.viewholder;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

/**
 * One row of a ListView or GridView. Its root is the layout that layoutId() names, unless
 * layoutId() hands a ready view to setRootView and returns 0.
 */
public abstract class BaseViewHolder {
    protected Context context;
    private View rootView;

    public BaseViewHolder(Context context) {
        this.context = context;
    }

    protected abstract int layoutId();

    protected abstract void update(Object data);

    public void setRootView(View rootView) {
        this.rootView = rootView;
    }

    public View getRootView() {
        if (rootView == null) {
            int layoutId = layoutId();
            if (rootView == null)
                rootView = LayoutInflater.from(context).inflate(layoutId, null);
        }
        return rootView;
    }

    /**
     * Shows the given row in the root view.
     */
    public void bind(Object data) {
        update(data);
    }
}
