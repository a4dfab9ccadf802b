/*
 * Checks RefreshController on a plain ScrollView: the test constructor wraps one TextView child in
 * a stubbed layout, counts each call of the refresh listener and runs initView. One test follows
 * the spinner and refresh type through initData, refreshComplete and a swipe. The other puts an
 * error view in place of the child on failure and the child back on success.
 */
package com.pelletro.refresh.core;

import static com.pelletro.refresh.core.Caller.idle;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.widget.ScrollView;
import android.widget.TextView;

import com.pelletro.refresh.core.listener.OnErrorViewListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;

@RunWith(RobolectricTestRunner.class)
public class RefreshControllerTest {
    private final Activity activity = Caller.activity();
    private final ScrollView scrollView = new ScrollView(activity);
    private final TextView child = new TextView(activity);
    private final Caller.Layout layout;
    private final RefreshController controller;
    /**
     * Raised by the listener set in the constructor, once for each refresh the controller starts.
     */
    private int refreshes = 0;

    public RefreshControllerTest() {
        scrollView.addView(child);
        layout = Caller.screen(scrollView);
        controller = new RefreshController(activity, layout);
        controller.setOnRefreshListener(() -> refreshes++);
        controller.initView();
    }

    @Test
    public void refreshShowsTheSpinnerAndReachesTheListenerOnBeginAndOnASwipe() {
        // initView has already given the layout its color scheme, before any data is asked for.
        assertArrayEquals(new int[]{R.color.refresh_color_scheme_resources}, layout.colorResIds);
        controller.initData();
        idle();
        assertEquals(1, refreshes);
        assertTrue(layout.isRefreshing());
        // The type reads 0 during the first load and 1 once that load has completed.
        assertEquals(0, controller.getRefreshType());
        controller.refreshComplete();
        assertFalse(layout.isRefreshing());
        assertEquals(1, controller.getRefreshType());

        Caller.swipe(layout);
        assertEquals(2, refreshes);
        assertTrue(layout.isRefreshing());
    }

    /**
     * Keeps the throwable the controller passes to onViewError, so the test can check that it is
     * the same object.
     */
    static class ErrorView extends TextView implements OnErrorViewListener {
        Throwable error;

        public ErrorView(Context context) {
            super(context);
        }

        @Override
        public void onViewError(Throwable error) {
            this.error = error;
        }
    }

    @Test
    public void errorViewStandsInForTheScrollViewChildUntilTheNextSuccess() {
        ErrorView errorView = new ErrorView(activity);
        controller.setErrorView(errorView);
        controller.refreshBegin(1);
        idle();
        IOException error = new IOException("offline");
        controller.refreshError(error);
        assertFalse(layout.isRefreshing());
        assertSame(error, errorView.error);
        // The error view takes the child's place rather than being added beside it, so the
        // ScrollView still holds one child.
        assertSame(errorView, scrollView.getChildAt(0));
        assertEquals(1, scrollView.getChildCount());

        // A later success puts the original child back, again as the only one.
        controller.refreshComplete();
        assertSame(child, scrollView.getChildAt(0));
        assertEquals(1, scrollView.getChildCount());
    }
}
