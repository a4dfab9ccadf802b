package com.pelletro.refresh.core.listener;

/**
 * The caller's page request; the caller answers with refreshComplete(list) or refreshError(ex).
 */
public interface OnRefreshPageListener {
    /**
     * @param pageIndex the page asked for, from 1
     */
    void onRefresh(int pageIndex);
}
