/*
 * Tests RefreshController over a ScrollView holding one TextView inside a SmartRefreshLayout. The
 * tests cover the automatic refresh from initData, the refresh type before and after completion,
 * the pull reaching the OnRefreshListener, the enable switches, the error view swapped in for the
 * ScrollView's child, and the header built from the template held by RefreshConfig.getInstance().
 * Because that template lives in a shared instance across tests, the @After method clears it.
 */
package com.pelletro.refresh.core;

import static com.pelletro.refresh.core.Caller.idle;
import static com.pelletro.refresh.core.Caller.pull;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.ScrollView;
import android.widget.TextView;

import com.pelletro.refresh.core.listener.OnErrorViewListener;
import com.scwang.smart.refresh.header.ClassicsHeader;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.constant.RefreshState;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;

@RunWith(RobolectricTestRunner.class)
public class RefreshControllerTest {
    private final Activity activity = Caller.activity();
    private final ScrollView scrollView = new ScrollView(activity);
    private final TextView child = new TextView(activity);
    private final SmartRefreshLayout layout;
    /**
     * Counts calls to the OnRefreshListener set in controller().
     */
    private int refreshes = 0;

    public RefreshControllerTest() {
        // The child goes in before screen(), so the ScrollView has exactly the one child the
        // error-view test checks is swapped out and back.
        scrollView.addView(child);
        layout = Caller.screen(scrollView);
    }

    private RefreshController controller() {
        RefreshController controller = new RefreshController(activity, layout);
        controller.setOnRefreshListener(() -> refreshes++);
        return controller;
    }

    @After
    public void noTemplate() {
        // Clears the header template so one test's template doesn't reach the next test's
        // controllers.
        RefreshConfig.getInstance().setRefreshHeader(null);
    }

    /**
     * initData refreshes on its own: one listener call, type 0 and the Refreshing state.
     * refreshComplete moves to None with type 1, and a finger pull makes the second call.
     */
    @Test
    public void pullDownRefreshReachesTheListener() {
        RefreshController controller = controller();
        controller.initView();
        controller.initData();
        idle();
        assertEquals(1, refreshes);
        assertEquals(0, controller.getRefreshType());
        assertEquals(RefreshState.Refreshing, layout.getState());
        controller.refreshComplete();
        idle();
        assertEquals(RefreshState.None, layout.getState());
        assertEquals(1, controller.getRefreshType());

        pull(layout);
        assertEquals(2, refreshes);
    }

    /**
     * With auto refresh off, initData calls nothing. A pull counts only while pull-down refresh is
     * enabled.
     */
    @Test
    public void switchesSkipTheFirstRefreshAndBlockThePull() {
        RefreshController controller = controller();
        controller.setAutoPullDownRefresh(false);
        controller.initView();
        controller.initData();
        idle();
        assertEquals(0, refreshes);

        controller.setPullDownRefreshEnabled(false);
        pull(layout);
        assertEquals(0, refreshes);
        controller.setPullDownRefreshEnabled(true);
        pull(layout);
        assertEquals(1, refreshes);
    }

    static class ErrorView extends TextView implements OnErrorViewListener {
        /**
         * The last error handed to onViewError, for the test to compare by identity.
         */
        Throwable error;

        public ErrorView(Context context) {
            super(context);
        }

        @Override
        public void onViewError(Throwable error) {
            this.error = error;
        }
    }

    /**
     * refreshError passes the exact exception to the error view and puts that view in place of the
     * ScrollView's child. The next refreshComplete puts the child back, and the ScrollView keeps a
     * single child throughout.
     */
    @Test
    public void errorViewStandsInForTheScrollViewChildUntilTheNextSuccess() {
        RefreshController controller = controller();
        ErrorView errorView = new ErrorView(activity);
        controller.setErrorView(errorView);
        controller.initView();
        controller.initData();
        idle();
        IOException error = new IOException("offline");
        controller.refreshError(error);
        assertSame(error, errorView.error);
        assertSame(errorView, scrollView.getChildAt(0));
        assertEquals(1, scrollView.getChildCount());

        controller.refreshComplete();
        assertSame(child, scrollView.getChildAt(0));
        assertEquals(1, scrollView.getChildCount());
    }

    /**
     * Public and static with a single Context constructor, unlike the anonymous subclass in the
     * last test, whose class leads to a plain ClassicsHeader.
     */
    public static class TemplateHeader extends ClassicsHeader {
        public TemplateHeader(Context context) {
            super(context);
        }
    }

    /**
     * Each controller gets a new header of the template's class, never the template itself or
     * another controller's header.
     */
    @Test
    public void eachControllerGetsItsOwnHeaderOfTheTemplateClass() {
        TemplateHeader template = new TemplateHeader(activity);
        RefreshConfig.getInstance().setRefreshHeader(template);
        RefreshController first = controller();
        first.initView();
        View header = layout.getRefreshHeader().getView();
        assertEquals(TemplateHeader.class, header.getClass());
        assertNotSame(template, header);

        SmartRefreshLayout second = Caller.screen(new ScrollView(activity));
        new RefreshController(activity, second).initView();
        assertEquals(TemplateHeader.class, second.getRefreshHeader().getClass());
        assertNotSame(header, second.getRefreshHeader());
    }

    @Test
    public void classicsHeaderWithoutTemplateOrWhenItsClassCannotBeBuilt() {
        controller().initView();
        assertEquals(ClassicsHeader.class, layout.getRefreshHeader().getClass());

        // An anonymous ClassicsHeader subclass as template still yields exactly ClassicsHeader.
        RefreshConfig.getInstance().setRefreshHeader(new ClassicsHeader(activity) {
        });
        SmartRefreshLayout second = Caller.screen(new ScrollView(activity));
        new RefreshController(activity, second).initView();
        assertEquals(ClassicsHeader.class, second.getRefreshHeader().getClass());
    }
}
