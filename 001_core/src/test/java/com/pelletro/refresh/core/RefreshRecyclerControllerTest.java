/*
 * Drives RefreshRecyclerController over a RecyclerView with a two-column GridLayoutManager and a
 * load-more adapter. Paging runs through a trailing load-more row that asks for the next page once
 * it is bound, with no scroll needed. Empty and error placeholders swap in an
 * InnerRecyclerListAdapter with a LinearLayoutManager, and the caller's adapter and grid come back
 * with the next rows. The constructor builds everything, so each test starts with page 1 asked.
 */
package com.pelletro.refresh.core;

import static com.pelletro.refresh.core.Caller.idle;
import static com.pelletro.refresh.core.Caller.rows;
import static com.pelletro.refresh.core.Caller.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.pelletro.refresh.core.adapter.InnerRecyclerListAdapter;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.constant.RefreshState;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class RefreshRecyclerControllerTest {
    private final Activity activity = Caller.activity();
    private final RecyclerView recyclerView = new RecyclerView(activity);
    private final GridLayoutManager grid = new GridLayoutManager(activity, 2);
    private final Caller.RecyclerAdapter adapter = new Caller.RecyclerAdapter();
    private final Caller.Pages pages = new Caller.Pages();
    private final RefreshRecyclerController<String> controller;
    /**
     * Field initializers run in textual order before the constructor body, so the screen exists by
     * the time the constructor builds the controller.
     */
    private final SmartRefreshLayout layout = Caller.screen(recyclerView);

    public RefreshRecyclerControllerTest() {
        recyclerView.setLayoutManager(grid);
        controller = new RefreshRecyclerController<>(activity, layout, adapter);
        controller.setOnRefreshPageListener(pages);
        controller.initView();
        // Load-more is switched on after initView and before initData asks for page 1.
        controller.setLoadMoreEnable(true);
        controller.initData();
        idle();
    }

    private String loadMoreText() {
        // The last adapter position is the load-more row. It must already be bound, so callers
        // idle before reading it.
        View row = recyclerView.findViewHolderForAdapterPosition(adapter.getItemCount() - 1).itemView;
        return ((TextView) row.findViewById(R.id.textView)).getText().toString().trim();
    }

    /**
     * Two rows plus the load-more row give 3 items, and binding that row asks for page 2 at once.
     * A refreshBegin while page 2 loads leaves the layout idle. Rows "c" and "d" append at
     * positions 2 and 3, and binding the load-more row again asks for page 3.
     */
    @Test
    public void loadMoreRowAsksTheNextPageWhenBoundAndPagesAppend() {
        assertEquals(Arrays.asList(1), pages.asked);
        controller.refreshComplete(rows("a", "b"));
        idle();
        assertEquals(3, adapter.getItemCount());
        assertEquals(Arrays.asList(1, 2), pages.asked);
        controller.refreshBegin();
        idle();
        assertEquals(RefreshState.None, layout.getState());

        controller.refreshComplete(rows("c", "d"));
        idle();
        assertEquals(rows("a", "b", "c", "d"), adapter.getList());
        assertEquals("c", text(recyclerView.findViewHolderForAdapterPosition(2).itemView));
        assertEquals("d", text(recyclerView.findViewHolderForAdapterPosition(3).itemView));
        assertEquals(Arrays.asList(1, 2, 3), pages.asked);

        controller.refreshError(new IOException("offline"));
        // The fixed text the load-more row shows after an error; clicking the row at position 4
        // retries page 3.
        assertEquals("点击加载更多", loadMoreText());
        recyclerView.findViewHolderForAdapterPosition(4).itemView.performClick();
        assertEquals(Arrays.asList(1, 2, 3, 3), pages.asked);
        controller.setNoMoreDataTips("the end");
        controller.refreshComplete(rows());
        idle();
        assertEquals("the end", loadMoreText());
        adapter.notifyDataSetChanged();
        idle();
        // Once an empty page has arrived, rebinding the row asks for no fifth page.
        assertEquals(4, pages.asked.size());
    }

    /**
     * An empty page swaps in the placeholder adapter under a LinearLayoutManager. After a pull,
     * rows restore the caller's adapter and grid, and pages reads 1, 1 (from the pull), 2 (from
     * binding the load-more row). With auto switching off, the grid stays, so "a" and "b" share a
     * top edge in the two columns.
     */
    @Test
    public void placeholdersUseALinearLayoutManagerAndTheListGetsItsOwnBack() {
        View emptyView = new View(activity);
        View errorView = new View(activity);
        controller.setEmptyView(emptyView);
        controller.setErrorView(errorView);
        controller.refreshComplete(rows());
        idle();
        assertTrue(recyclerView.getAdapter() instanceof InnerRecyclerListAdapter);
        assertEquals(LinearLayoutManager.class, recyclerView.getLayoutManager().getClass());
        assertSame(emptyView, recyclerView.getChildAt(0));

        Caller.pull(layout);
        controller.refreshComplete(rows("a"));
        idle();
        assertSame(adapter, recyclerView.getAdapter());
        assertSame(grid, recyclerView.getLayoutManager());
        assertEquals("a", text(recyclerView.getChildAt(0)));
        assertEquals(Arrays.asList(1, 1, 2), pages.asked);
        // Answers the pending page 2 with nothing before the next refresh.
        controller.refreshComplete(rows());

        controller.refreshBegin();
        idle();
        controller.refreshError(new IOException("offline"));
        idle();
        assertTrue(adapter.getList().isEmpty());
        assertSame(errorView, recyclerView.getChildAt(0));
        assertEquals(LinearLayoutManager.class, recyclerView.getLayoutManager().getClass());

        controller.setAutoSwitchLayoutManager(false);
        recyclerView.setLayoutManager(grid);
        controller.refreshBegin();
        idle();
        controller.refreshComplete(rows("a", "b"));
        idle();
        assertEquals(recyclerView.getChildAt(0).getTop(), recyclerView.getChildAt(1).getTop());
    }
}
