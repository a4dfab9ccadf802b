/*
 * Process-wide holder, created lazily under a class lock, for the refresh header that every
 * controller copies by class in initView.
 */
package com.pelletro.refresh.core;

import com.scwang.smart.refresh.layout.api.RefreshHeader;

public class RefreshConfig {
    private static RefreshConfig config = null;

    public static RefreshConfig getInstance() {
        if (config == null) {
            synchronized (RefreshConfig.class) {
                if (config == null)
                    config = new RefreshConfig();
            }
        }

        return config;
    }
    private RefreshConfig() {
    }

    private RefreshHeader refreshHeader;

    public RefreshHeader getRefreshHeader() {
        return refreshHeader;
    }

    /**
     * Returns this so setter calls can be chained on getInstance().
     */
    public RefreshConfig setRefreshHeader(RefreshHeader refreshHeader) {
        this.refreshHeader = refreshHeader;
        return this;
    }
}
