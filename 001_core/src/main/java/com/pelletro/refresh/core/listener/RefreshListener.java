package com.pelletro.refresh.core.listener;

public interface RefreshListener {

    public void setPullDownRefreshEnabled(boolean enabled);

    public void setAutoPullDownRefresh(boolean enabled);

    public void setRefreshType(int type);

    /**
     * The refresh type is varargs, so callers may pass none, one or several.
     */
    public void refreshBegin(final int... type);

    public void refreshComplete();

    public void refreshError(Throwable error);

}
