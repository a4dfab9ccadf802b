/*
 * Implements every callback of OnSwitchAdapterListener with an empty body that does nothing.
 */
package com.pelletro.refresh.core.listener;

public class DefaultSwitchAdapterListener implements OnSwitchAdapterListener {
    @Override
    public void switchEmptyAdapter() {

    }

    @Override
    public void switchListAdapter() {

    }

    @Override
    public void switchErrorAdapter() {

    }
}
