package com.pelletro.refresh.core.listener;

/**
 * The caller's refresh callback, told when a pull-down refresh begins.
 */
public interface OnRefreshListener {
    void onRefresh();
}
