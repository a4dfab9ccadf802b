/*
 * Drives RefreshAbsListController over a ListView and a GridView with the Caller fixtures. Each
 * test builds a controller that asks for page 1 and then answers with refreshComplete(list) or
 * refreshError. It checks the adapter's list, the footer's state and text, the placeholder views
 * and the page numbers recorded by pages. Calling the installed scroll listener with
 * SCROLL_STATE_IDLE stands in for a user stopping at the bottom, since every row fits on screen.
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
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.AbsListView;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.pelletro.refresh.core.adapter.InnerAbsListAdapter;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class RefreshAbsListControllerTest {
    /**
     * JUnit makes a new test instance per method, so each test gets its own Activity, adapter and
     * page record.
     */
    private final Activity activity = Caller.activity();
    private final Caller.ListAdapter adapter = new Caller.ListAdapter(activity);
    private final Caller.Pages pages = new Caller.Pages();

    /**
     * Registers the adapter class for load-more and sets the page listener before initView and
     * initData. Every test therefore starts with page 1 already asked, as the first assertions
     * show.
     */
    private RefreshAbsListController<String> controller(AbsListView listView) {
        SmartRefreshLayout layout = Caller.screen(listView);
        RefreshAbsListController<String> controller = new RefreshAbsListController<>(activity, layout, adapter);
        controller.registerAdapterLoadMore(Caller.ListAdapter.class, true);
        controller.setOnRefreshPageListener(pages);
        controller.initView();
        controller.initData();
        idle();
        return controller;
    }

    private static void stopScrollAtTheEnd(AbsListView listView) {
        // Lays the rows out first, so the call reports the last row as visible.
        idle();
        shadowOf(listView).getOnScrollListener().onScrollStateChanged(listView, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
    }

    private static View footer(ListView listView) {
        // Once a footer is added, ListView's adapter includes it, so the last position is the
        // footer rather than a data row.
        ListAdapter adapter = listView.getAdapter();
        return adapter.getView(adapter.getCount() - 1, null, listView);
    }

    private static String footerText(ListView listView) {
        return ((TextView) footer(listView).findViewById(R.id.textView)).getText().toString().trim();
    }

    /**
     * Traces a full paging cycle. Page 1 fills the list, page 2 appends, page 3 fails and is
     * retried by a footer click, an empty page ends paging, and a pull starts again from page 1.
     */
    @Test
    public void pagedListViewAppendsPagesRetriesAndStartsAgainOnAPull() {
        ListView listView = new ListView(activity);
        RefreshAbsListController<String> controller = controller(listView);
        // The text shown in the footer once an empty page arrives.
        controller.setNoMoreDataTips("the end");
        assertEquals(Arrays.asList(1), pages.asked);
        controller.refreshComplete(rows("a", "b"));
        idle();
        assertEquals(rows("a", "b"), adapter.getList());
        assertEquals(1, listView.getFooterViewsCount());
        assertEquals("b", text(listView.getChildAt(1)));

        stopScrollAtTheEnd(listView);
        assertEquals(Arrays.asList(1, 2), pages.asked);
        // While page 2 loads, the footer shows its progress bar.
        assertEquals(View.VISIBLE, footer(listView).findViewById(R.id.progressBar).getVisibility());
        controller.refreshComplete(rows("c"));
        assertEquals(rows("a", "b", "c"), adapter.getList());

        stopScrollAtTheEnd(listView);
        controller.refreshError(new IOException("offline"));
        // After a failed page the footer shows this fixed text and becomes clickable.
        assertEquals("点击加载更多", footerText(listView));
        footer(listView).performClick();
        // Page 3 appears twice: once from the scroll stop and once from the footer click after the
        // error.
        assertEquals(Arrays.asList(1, 2, 3, 3), pages.asked);
        controller.refreshComplete(rows());
        assertEquals("the end", footerText(listView));
        stopScrollAtTheEnd(listView);
        footer(listView).performClick();
        // After an empty page, neither a scroll stop nor a footer click asks for page 5.
        assertEquals(4, pages.asked.size());

        Caller.pull((SmartRefreshLayout) activity.findViewById(R.id.refreshFrameLayout));
        // A pull goes back to page 1.
        assertEquals(Arrays.asList(1, 2, 3, 3, 1), pages.asked);
        controller.refreshComplete(rows("x"));
        // Page 1 replaces the list instead of appending to it.
        assertEquals(rows("x"), adapter.getList());
    }

    /**
     * A GridView has no footer, so the count equals the rows. The fourth row "d" becomes child 3
     * after page 2 appends it.
     */
    @Test
    public void pagedGridViewAsksTheNextPageWhenScrollStopsOnTheLastRow() {
        GridView gridView = new GridView(activity);
        RefreshAbsListController<String> controller = controller(gridView);
        controller.refreshComplete(rows("a", "b", "c"));
        stopScrollAtTheEnd(gridView);
        assertEquals(Arrays.asList(1, 2), pages.asked);
        controller.refreshComplete(rows("d"));
        idle();
        assertEquals(4, gridView.getCount());
        assertEquals("d", text(gridView.getChildAt(3)));
    }

    /**
     * While page 2 loads, a second scroll stop and a footer click ask for nothing, and the refresh
     * layout is disabled until the page arrives. After refreshBegin asks page 1 again and gets an
     * empty list, the empty view shows and a scroll stop asks nothing more.
     */
    @Test
    public void noSecondPageWhileOneIsLoadingNorWhileAPlaceholderShows() {
        ListView listView = new ListView(activity);
        RefreshAbsListController<String> controller = controller(listView);
        controller.setEmptyView(new View(activity));
        controller.refreshComplete(rows("a"));
        stopScrollAtTheEnd(listView);
        stopScrollAtTheEnd(listView);
        footer(listView).performClick();
        assertEquals(Arrays.asList(1, 2), pages.asked);
        assertFalse(activity.findViewById(R.id.refreshFrameLayout).isEnabled());
        controller.refreshComplete(rows("b"));
        assertTrue(activity.findViewById(R.id.refreshFrameLayout).isEnabled());

        controller.refreshBegin();
        idle();
        controller.refreshComplete(rows());
        stopScrollAtTheEnd(listView);
        assertEquals(Arrays.asList(1, 2, 1), pages.asked);
    }

    /**
     * An empty first page swaps in an InnerAbsListAdapter whose only child is the empty view. A
     * page with rows gives the list and its footer back, styled by the setters. A failed refresh
     * clears the list, shows the error view and drops the footer.
     */
    @Test
    public void placeholdersStandInForTheListAndGiveItBack() {
        ListView listView = new ListView(activity);
        View emptyView = new View(activity);
        View errorView = new View(activity);
        RefreshAbsListController<String> controller = controller(listView);
        controller.setEmptyView(emptyView);
        controller.setErrorView(errorView);
        controller.setMoreViewBackgroundResource(android.R.color.black);
        controller.setMoreTextViewColor(Color.RED);
        controller.refreshComplete(rows());
        idle();
        assertTrue(listView.getAdapter() instanceof InnerAbsListAdapter);
        assertEquals(1, listView.getCount());
        assertSame(emptyView, listView.getChildAt(0));

        controller.refreshBegin();
        idle();
        controller.refreshComplete(rows("a"));
        idle();
        assertEquals(1, listView.getFooterViewsCount());
        assertEquals("a", text(listView.getChildAt(0)));
        View footer = footer(listView);
        // android.R.color.black resolves to opaque black, equal to Color.BLACK.
        assertEquals(Color.BLACK, ((ColorDrawable) footer.getBackground()).getColor());
        assertEquals(Color.RED, ((TextView) footer.findViewById(R.id.textView)).getCurrentTextColor());

        controller.refreshBegin();
        idle();
        controller.refreshError(new IOException("offline"));
        idle();
        assertTrue(adapter.getList().isEmpty());
        assertSame(errorView, listView.getChildAt(0));
        assertEquals(0, listView.getFooterViewsCount());
    }
}
