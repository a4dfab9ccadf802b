package com.pelletro.refresh.core.listener;

public interface RefreshListener {

    public void setPullDownRefreshEnabled(boolean enabled);

    public void setAutoPullDownRefresh(boolean enabled);

    public void setRefreshType(int type);

    /**
     * Page is varargs, so callers may pass no value, one value or several.
     */
    public void refreshBegin(final int... page);

    public void refreshComplete();

    public void refreshError(Throwable error);

}
