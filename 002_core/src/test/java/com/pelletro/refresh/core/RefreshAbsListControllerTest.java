/*
 * Drives RefreshAbsListController over a ListView under Robolectric, with a stubbed layout and a
 * Caller.Pages listener whose asked list the tests compare with the page numbers they expect. Each
 * test builds the controller through controller(), which starts the first refresh. It then feeds
 * results in with refreshComplete or refreshError and checks the spinner, rows, footer and page
 * requests. Posted work runs only inside idle(), so most steps are followed by it before the next
 * assertion.
 */
package com.pelletro.refresh.core;

import static com.pelletro.refresh.core.Caller.idle;
import static com.pelletro.refresh.core.Caller.rows;
import static com.pelletro.refresh.core.Caller.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.pelletro.refresh.core.listener.DefaultSwitchAdapterListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class RefreshAbsListControllerTest {
    /**
     * JUnit makes a new instance for each test, so every test starts with a fresh list, layout,
     * adapter and request record.
     */
    private final Activity activity = Caller.activity();
    private final ListView listView = new ListView(activity);
    private final Caller.Layout layout = Caller.screen(listView);
    private final Caller.ListAdapter adapter = new Caller.ListAdapter(activity);
    private final Caller.Pages pages = new Caller.Pages();

    /**
     * Registers load-more for the Caller.ListAdapter class before initView and initData, then
     * idles so the first refresh's page-1 request has run; with a null adapter the list is left
     * without one.
     */
    private RefreshAbsListController<String> controller(Caller.ListAdapter adapter) {
        RefreshAbsListController<String> controller = new RefreshAbsListController<>(activity, layout, adapter);
        controller.registerAdapterLoadMore(Caller.ListAdapter.class, true);
        controller.setOnRefreshPageListener(pages);
        controller.initView();
        controller.initData();
        idle();
        return controller;
    }

    /**
     * Idles so pending layout is done, then tells the list's scroll listener that scrolling
     * stopped; with the rows shown this counts as reaching the end and asks for the next page
     * while more data is expected.
     */
    private void stopScrollAtTheEnd() {
        idle();
        shadowOf(listView).getOnScrollListener().onScrollStateChanged(listView, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
    }

    /**
     * The controller's footer is the last row of the adapter the list reports, so building that
     * position returns the footer view itself.
     */
    private View footer() {
        ListAdapter adapter = listView.getAdapter();
        return adapter.getView(adapter.getCount() - 1, null, listView);
    }

    private String footerText() {
        return ((TextView) footer().findViewById(R.id.textView)).getText().toString().trim();
    }

    @Test
    public void pagedListViewAppendsPagesRetriesAndStartsAgainOnASwipe() {
        RefreshAbsListController<String> controller = controller(adapter);
        controller.setNoMoreDataTips("the end");
        assertTrue(layout.isRefreshing());
        controller.refreshComplete(rows("a", "b"));
        idle();
        assertFalse(layout.isRefreshing());
        assertEquals("b", text(listView.getChildAt(1)));
        assertEquals(1, listView.getFooterViewsCount());

        // Traced: page 1 gives a and b; the scroll end asks for 2, which appends c; the next asks
        // for 3, which fails; the footer then shows the text checked below, and clicking it asks
        // for 3 again, giving [1, 2, 3, 3].
        stopScrollAtTheEnd();
        controller.refreshComplete(rows("c"));
        assertEquals(rows("a", "b", "c"), adapter.getList());
        stopScrollAtTheEnd();
        controller.refreshError(new IOException("offline"));
        assertEquals("点击加载更多", footerText());
        footer().performClick();
        assertEquals(Arrays.asList(1, 2, 3, 3), pages.asked);
        // An empty page ends paging: the footer shows the no-more tip set above, and the later
        // scroll adds no request.
        controller.refreshComplete(rows());
        assertEquals("the end", footerText());
        stopScrollAtTheEnd();
        assertEquals(4, pages.asked.size());

        // A swipe starts over at page 1, and its result replaces the rows instead of being
        // appended.
        Caller.swipe(layout);
        assertEquals(Arrays.asList(1, 2, 3, 3, 1), pages.asked);
        controller.refreshComplete(rows("x"));
        assertEquals(rows("x"), adapter.getList());
    }

    @Test
    public void anErrorBeforeAnyAdapterIsSetAttachesTheListAdapter() {
        RefreshAbsListController<String> controller = controller(null);
        assertEquals(null, listView.getAdapter());
        // The test expects the list to hold this adapter once the error has been handled, with the
        // spinner stopped.
        controller.setListAdapter(adapter);
        controller.refreshError(new IOException("offline"));
        assertSame(adapter, listView.getAdapter());
        assertFalse(layout.isRefreshing());
    }

    @Test
    public void eachPlaceholderSwitchIsToldToTheListener() {
        List<String> switches = new ArrayList<>();
        View emptyView = new View(activity);
        View errorView = new View(activity);
        RefreshAbsListController<String> controller = controller(adapter);
        controller.setEmptyView(emptyView);
        controller.setErrorView(errorView);
        controller.setOnSwitchAdapterListener(new DefaultSwitchAdapterListener() {
            @Override
            public void switchEmptyAdapter() {
                switches.add("empty");
            }

            @Override
            public void switchListAdapter() {
                switches.add("list");
            }

            @Override
            public void switchErrorAdapter() {
                switches.add("error");
            }
        });
        // An empty first page shows the empty view as the list's only row; a page with a row then
        // switches to the list, and a failure clears the rows and shows the error view, each
        // switch reported once in that order.
        controller.refreshComplete(rows());
        idle();
        assertSame(emptyView, listView.getChildAt(0));
        assertEquals(1, listView.getCount());

        controller.refreshBegin();
        idle();
        controller.refreshComplete(rows("a"));
        idle();
        assertEquals("a", text(listView.getChildAt(0)));

        controller.refreshBegin();
        idle();
        controller.refreshError(new IOException("offline"));
        idle();
        assertTrue(adapter.getList().isEmpty());
        assertSame(errorView, listView.getChildAt(0));
        assertEquals(Arrays.asList("empty", "list", "error"), switches);
    }

    @Test
    public void refreshBeginIsRefusedWhileAPageIsLoading() {
        RefreshAbsListController<String> controller = controller(adapter);
        // While initData's refresh is still running, this begin asks for no new page, so asked
        // stays [1].
        controller.refreshBegin();
        idle();
        assertEquals(Arrays.asList(1), pages.asked);
        controller.refreshComplete(rows("a"));
        stopScrollAtTheEnd();
        assertTrue(controller.isMoreLoading());
        // With page 2 loading, a refresh is refused: no spinner, no page-1 request, and the first
        // message under the controller's log tag is the one checked below.
        controller.refreshBegin();
        idle();
        assertFalse(layout.isRefreshing());
        assertEquals(Arrays.asList(1, 2), pages.asked);
        assertEquals("正在加载中...", ShadowLog.getLogsForTag("RefreshListController").get(0).msg);

        // Once page 2 arrives, a refresh is accepted and asks for page 1; a second begin during
        // that refresh asks for nothing more.
        controller.refreshComplete(rows("b"));
        controller.refreshBegin();
        idle();
        assertTrue(layout.isRefreshing());
        assertEquals(Arrays.asList(1, 2, 1), pages.asked);
        controller.refreshBegin();
        idle();
        assertEquals(3, pages.asked.size());
    }
}
