/*
 * Callbacks for switching to the empty, list or error adapter.
 */
package com.pelletro.refresh.core.listener;

public interface OnSwitchAdapterListener {
    void switchEmptyAdapter();
    void switchListAdapter();
    void switchErrorAdapter();
}
