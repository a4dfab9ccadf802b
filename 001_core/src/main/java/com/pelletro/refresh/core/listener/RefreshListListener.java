package com.pelletro.refresh.core.listener;

import androidx.annotation.ColorInt;
import androidx.annotation.DrawableRes;

import com.pelletro.adapter.IListAdapter;

import java.util.List;

/**
 * 刷新列表监听器
 * @param <TModel> 显示的数据类型
 */
public interface RefreshListListener<TModel> {

    /**
     *  刷新完成时执行
     * @param list 刷新得到的数据
     */
    void refreshComplete(List<TModel> list);

    /**
     * 设置背景，一般 加载更多的背景
     * @param resId drawable id
     */
    void setMoreViewBackgroundResource(@DrawableRes int resId);

    /**
     * 注册adapter的 加载更多
     * @param cls 原有 adapter 类
     * @param isLoadMoreEnable 是否可以进行加载更多
     */
    void registerAdapterLoadMore(Class<? extends IListAdapter> cls, boolean isLoadMoreEnable);

    /**
     * 设置 加载更多的 文字颜色
     * @param color color value
     */
    void setMoreTextViewColor(@ColorInt int color);
}
