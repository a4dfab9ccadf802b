/*
 * Tests RefreshRecyclerController on a RecyclerView with a two-column GridLayoutManager and a
 * Caller.RecyclerAdapter. The constructor wires the page listener, runs initView, turns load-more
 * on and runs initData, so each test starts with page 1 asked for. Unlike the ListView case, no
 * scroll is needed here. Laying out the trailing load-more row is enough to ask for the next page,
 * and the asked lists below reflect that.
 */
package com.pelletro.refresh.core;

import static com.pelletro.refresh.core.Caller.idle;
import static com.pelletro.refresh.core.Caller.rows;
import static com.pelletro.refresh.core.Caller.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.pelletro.refresh.core.adapter.InnerRecyclerListAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class RefreshRecyclerControllerTest {
    private final Activity activity = Caller.activity();
    private final RecyclerView recyclerView = new RecyclerView(activity);
    private final GridLayoutManager grid = new GridLayoutManager(activity, 2);
    private final Caller.RecyclerAdapter adapter = new Caller.RecyclerAdapter();
    private final Caller.Pages pages = new Caller.Pages();
    private final RefreshRecyclerController<String> controller;

    public RefreshRecyclerControllerTest() {
        recyclerView.setLayoutManager(grid);
        controller = new RefreshRecyclerController<>(activity, Caller.screen(recyclerView), adapter);
        controller.setOnRefreshPageListener(pages);
        controller.initView();
        controller.setLoadMoreEnable(true);
        controller.initData();
        idle();
    }

    /**
     * The load-more row is the adapter's last position, after any headers and rows, so its holder
     * is read there.
     */
    private String loadMoreText() {
        View row = recyclerView.findViewHolderForAdapterPosition(adapter.getItemCount() - 1).itemView;
        return ((TextView) row.findViewById(R.id.textView)).getText().toString().trim();
    }

    @Test
    public void loadMoreRowAsksTheNextPageWhenBoundAndPagesAppend() {
        controller.refreshComplete(rows("a", "b"));
        idle();
        assertSame(adapter, recyclerView.getAdapter());
        // Two rows plus the load-more row; laying that row out has already asked for page 2.
        assertEquals(3, adapter.getItemCount());
        assertEquals(Arrays.asList(1, 2), pages.asked);
        controller.refreshComplete(rows("c"));
        idle();
        assertEquals("c", text(recyclerView.findViewHolderForAdapterPosition(2).itemView));
        assertEquals(Arrays.asList(1, 2, 3), pages.asked);

        controller.refreshError(new IOException("offline"));
        assertEquals("点击加载更多", loadMoreText());
        // Position 3 is the load-more row after a, b and c; the tap asks for page 3 again, and the
        // empty page after it ends paging with the end-of-data text.
        recyclerView.findViewHolderForAdapterPosition(3).itemView.performClick();
        controller.refreshComplete(rows());
        idle();
        assertEquals(Arrays.asList(1, 2, 3, 3), pages.asked);
        assertEquals("已加载到底啦", loadMoreText());

        // The blank adapter replaces the list's adapter but keeps the grid layout manager.
        controller.showBlankAdapter();
        idle();
        assertTrue(recyclerView.getAdapter() instanceof InnerRecyclerListAdapter);
        assertEquals(1, recyclerView.getChildCount());
        assertSame(grid, recyclerView.getLayoutManager());
        controller.setViewAdapter(null);
        idle();
        // After setViewAdapter(null) the first two children share a top, so they sit side by side
        // in the two columns.
        assertEquals(recyclerView.getChildAt(0).getTop(), recyclerView.getChildAt(1).getTop());
    }

    @Test
    public void pagesShowBelowTwoHeaders() {
        adapter.addHeaderView(new TextView(activity));
        adapter.addHeaderView(new TextView(activity));
        controller.refreshComplete(rows("a", "b"));
        idle();
        controller.refreshComplete(rows("c", "d"));
        idle();
        for (int i = 0; i < 4; i++)
            assertEquals(adapter.getList().get(i), text(recyclerView.findViewHolderForAdapterPosition(i + 2).itemView));
        // Each page's load-more row asked for the next one: a and b brought page 2, and c and d
        // brought page 3.
        assertEquals(Arrays.asList(1, 2, 3), pages.asked);
    }

    @Test
    public void deletedRowsAreNotifiedBelowTheHeadersAndTheLastShowsTheEmptyView() {
        View emptyView = new View(activity);
        controller.setEmptyView(emptyView);
        adapter.addHeaderView(new TextView(activity));
        controller.refreshComplete(rows("a", "b"));
        controller.refreshComplete(rows());
        idle();
        List<Integer> removed = new ArrayList<>();
        // Registered after the pages are in, so only the deletes below are recorded.
        adapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onItemRangeRemoved(int positionStart, int itemCount) {
                removed.add(positionStart);
            }
        });
        controller.deleteCompleteAtIndex(1);
        idle();
        assertEquals(rows("a"), adapter.getList());
        // Deleting index 1 notifies position 2, the row's index plus the one header.
        assertEquals(Arrays.asList(2), removed);
        assertEquals("a", text(recyclerView.findViewHolderForAdapterPosition(1).itemView));

        controller.deleteCompleteAtIndex(0);
        idle();
        // Deleting the last row notifies position 1, shows the empty view as the first child and
        // resets the page index to 0.
        assertEquals(Arrays.asList(2, 1), removed);
        assertSame(emptyView, recyclerView.getChildAt(0));
        assertEquals(0, controller.getPageIndex());
    }
}
