/*
 * Contract for a list refresh target. It takes the loaded items on completion, registers which
 * adapter class gets load-more and whether it is on, styles the load-more view, and reports the
 * load-more state.
 */
package com.pelletro.refresh.core.listener;

import android.support.annotation.ColorInt;
import android.support.annotation.DrawableRes;

import com.pelletro.adapter.IListAdapter;

import java.util.List;

public interface RefreshListListener<TModel> {

     void refreshComplete(List<TModel> data);

     void registerAdapterLoadMore(Class<? extends IListAdapter> adapterClass, boolean isLoadMoreEnable);

     void setMoreViewBackgroundResource(@DrawableRes int resid);

     void setMoreTextViewColor(@ColorInt int color);

     boolean isLoadMoreEnable();
}
