/*
 * Contract for a view that handles an error and exposes its root View.
 */
package com.pelletro.refresh.core.listener;

import android.view.View;

public interface OnErrorViewListener {

    public void onViewError(Throwable error);

    public View getRootView();
}
