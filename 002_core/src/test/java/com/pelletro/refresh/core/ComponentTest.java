/*
 * Tests the three SwipeRefreshLayout components with the Caller fixtures. RefreshComponent is
 * checked for its spinner colours, its refresh type and the swipe reaching its listener.
 * RefreshAbsListComponent is checked for paging through the ListView footer, blocking the swipe
 * while a page loads and stopping while a placeholder shows. RefreshRecyclerComponent is checked
 * for paging through the footer row it hands to the adapter, and for stopping after an empty page.
 */
package com.pelletro.refresh.core;

import static com.pelletro.refresh.core.Caller.idle;
import static com.pelletro.refresh.core.Caller.rows;
import static com.pelletro.refresh.core.Caller.text;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.widget.AbsListView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class ComponentTest {
    private final Activity activity = Caller.activity();
    private final Caller.Pages pages = new Caller.Pages();

    /**
     * Without setRefreshColor the spinner gets the four holo colours. refreshBegin(1) sets type 1,
     * starts refreshing and counts one listener call, and a later swipe counts the second with
     * type 0. A single colour resource fills all four slots.
     */
    @Test
    public void refreshComponentColoursAndSwipesOfTypeZero() {
        Caller.Layout layout = Caller.screen(new ScrollView(activity));
        RefreshComponent component = new RefreshComponent(activity, layout);
        // A one-element array, so the lambda can increment the count.
        int[] refreshes = {0};
        component.setOnRefreshListener(() -> refreshes[0]++);
        component.initView();
        assertArrayEquals(new int[]{android.R.color.holo_blue_light, android.R.color.holo_red_light,
                android.R.color.holo_orange_light, android.R.color.holo_green_light}, layout.colorResIds);
        component.refreshBegin(1);
        idle();
        assertEquals(1, component.getRefreshType());
        assertTrue(layout.isRefreshing());
        component.refreshComplete();
        Caller.swipe(layout);
        assertEquals(2, refreshes[0]);
        assertEquals(0, component.getRefreshType());

        Caller.Layout second = Caller.screen(new ScrollView(activity));
        RefreshComponent coloured = new RefreshComponent(activity, second);
        coloured.setRefreshColor(R.color.refresh_color_scheme_resources);
        coloured.initView();
        int colour = R.color.refresh_color_scheme_resources;
        assertArrayEquals(new int[]{colour, colour, colour, colour}, second.colorResIds);
    }

    /**
     * Answers page 1 with "a", so each test starts with one row and the footer.
     */
    private RefreshAbsListComponent<String> listComponent(ListView listView, Caller.Layout layout) {
        RefreshAbsListComponent<String> component = new RefreshAbsListComponent<>(activity, layout, new Caller.ListAdapter(activity));
        component.registerAdapterLoadMore(Caller.ListAdapter.class, true);
        component.setOnRefreshPageListener(pages);
        component.initView();
        component.initData();
        idle();
        component.refreshComplete(rows("a"));
        idle();
        return component;
    }

    private static void stopScrollAtTheEnd(ListView listView) {
        idle();
        // Calls the scroll listener the component installed, as if scrolling stopped with the last
        // row visible.
        shadowOf(listView).getOnScrollListener().onScrollStateChanged(listView, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
    }

    /**
     * pages reads 1, 2 from the scroll stop, then 2 again from the footer click after the error.
     * The retried page's "b" lands below "a".
     */
    @Test
    public void absListComponentPagesThroughTheFooter() {
        ListView listView = new ListView(activity);
        RefreshAbsListComponent<String> component = listComponent(listView, Caller.screen(listView));
        assertEquals(1, listView.getFooterViewsCount());
        stopScrollAtTheEnd(listView);
        component.refreshError(new IOException("offline"));
        ListAdapter shown = listView.getAdapter();
        shown.getView(shown.getCount() - 1, null, listView).performClick();
        component.refreshComplete(rows("b"));
        idle();
        assertEquals(Arrays.asList(1, 2, 2), pages.asked);
        assertEquals("b", text(listView.getChildAt(1)));
    }

    /**
     * While page 2 loads the layout is disabled and refreshBegin starts no spinner, and the page's
     * arrival enables the layout again. After the empty view is set, a swipe asks page 1, an empty
     * answer shows the placeholder, and a scroll stop asks nothing more.
     */
    @Test
    public void listComponentPagingBlocksTheSwipeAndStopsWhileThePlaceholderShows() {
        ListView listView = new ListView(activity);
        Caller.Layout layout = Caller.screen(listView);
        RefreshAbsListComponent<String> component = listComponent(listView, layout);
        stopScrollAtTheEnd(listView);
        assertFalse(layout.isEnabled());
        component.refreshBegin();
        idle();
        assertFalse(layout.isRefreshing());
        component.refreshComplete(rows("b"));
        assertTrue(layout.isEnabled());

        component.setEmptyView(new TextView(activity));
        Caller.swipe(layout);
        component.refreshComplete(rows());
        stopScrollAtTheEnd(listView);
        assertEquals(Arrays.asList(1, 2, 1), pages.asked);
    }

    /**
     * Two rows plus the footer make 3 children, and pages then holds page 1 once followed by 2.
     * Row "c" appends as child 2, and clicking the footer at child 3 asks for page 3. An empty
     * page then shows the tip and asks for nothing further.
     */
    @Test
    public void recyclerComponentHandsItsFooterToTheAdapter() {
        RecyclerView recyclerView = new RecyclerView(activity);
        recyclerView.setLayoutManager(new LinearLayoutManager(activity));
        Caller.RecyclerAdapter adapter = new Caller.RecyclerAdapter();
        RefreshRecyclerComponent<String> component = new RefreshRecyclerComponent<>(activity, Caller.screen(recyclerView), adapter);
        component.registerAdapterLoadMore(Caller.RecyclerAdapter.class, true);
        component.setOnRefreshPageListener(pages);
        component.initView();
        component.initData();
        component.refreshBegin();
        idle();
        component.refreshComplete(rows("a", "b"));
        idle();
        assertEquals(3, recyclerView.getChildCount());
        assertEquals(Arrays.asList(1, 2), pages.asked);
        component.refreshComplete(rows("c"));
        idle();
        assertEquals("c", text(recyclerView.getChildAt(2)));
        recyclerView.getChildAt(3).performClick();
        assertEquals(Arrays.asList(1, 2, 3), pages.asked);
        component.setNoMoreDataTips("the end");
        component.refreshComplete(rows());
        idle();
        TextView tip = (TextView) recyclerView.getChildAt(3).findViewById(R.id.textView);
        assertEquals("the end", tip.getText().toString());
        assertEquals(3, pages.asked.size());
    }
}
