/*
 * Test fixtures for the SwipeRefreshLayout-based components, playing a library user. Layout
 * records the colour resources it is given. screen() wraps content in it as an Activity's content,
 * and swipe() drags a finger down and then ends the spinner's animation by hand so the layout's
 * refresh callback fires. The remaining helpers supply string rows, a page recorder and list and
 * header-recycler adapters that show each string in simple_list_item_1.
 */
package com.pelletro.refresh.core;

import android.app.Activity;
import android.content.Context;
import android.os.SystemClock;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pelletro.adapter.BaseHeaderRecyclerViewAdapter;
import com.pelletro.adapter.BaseListViewAdapter;
import com.pelletro.adapter.viewholder.BaseRecyclerViewHolder;
import com.pelletro.adapter.viewholder.BaseViewHolder;
import com.pelletro.refresh.core.listener.OnRefreshPageListener;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * What a caller of the library writes: its layout, its adapters and its page listener.
 */
final class Caller {
    private Caller() {
    }

    /**
     * The caller's refresh layout; it keeps the colour resources it is given.
     */
    static class Layout extends SwipeRefreshLayout {
        /**
         * Null until setColorSchemeResources is called, then the very array passed in.
         */
        int[] colorResIds;

        Layout(Context context) {
            super(context);
        }

        @Override
        public void setColorSchemeResources(int... colorResIds) {
            // Recorded and then passed on, so the spinner still gets its colours.
            this.colorResIds = colorResIds;
            super.setColorSchemeResources(colorResIds);
        }
    }

    /**
     * An Activity showing a SwipeRefreshLayout refreshFrameLayout around the given contentView.
     */
    static Layout screen(View content) {
        // The layout takes the content's context, which must be an Activity because a later line
        // casts it to one.
        Layout layout = new Layout(content.getContext());
        layout.setId(R.id.refreshFrameLayout);
        // The contentView id is also how swipe() tells the content apart from the spinner's
        // circle.
        content.setId(R.id.contentView);
        layout.addView(content, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        ((Activity) content.getContext()).setContentView(layout);
        return layout;
    }

    static Activity activity() {
        return Robolectric.buildActivity(Activity.class).setup().get();
    }

    static void idle() {
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
    }

    static void swipe(SwipeRefreshLayout layout) {
        // Settles pending work, such as an earlier refresh finishing, before the drag begins.
        idle();
        long t = SystemClock.uptimeMillis();
        // Press at y=50, drag down in 30px steps from 60 to 630, then release at 650.
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 50, 0));
        for (int y = 60; y <= 650; y += 30)
            layout.dispatchTouchEvent(MotionEvent.obtain(t, t + y, MotionEvent.ACTION_MOVE, 100, y, 0));
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t + 700, MotionEvent.ACTION_UP, 100, 650, 0));
        idle();
        // Robolectric draws no frames, so the one that ends the spinner's animation, and with it
        // tells the layout's OnRefreshListener, is played here on the spinner's circle.
        try {
            // onAnimationEnd is protected on View, so it is looked up there and made accessible.
            // invoke still runs the circle's own override.
            Method onAnimationEnd = View.class.getDeclaredMethod("onAnimationEnd");
            onAnimationEnd.setAccessible(true);
            // Every child other than the content is taken to be the spinner's circle.
            for (int i = 0; i < layout.getChildCount(); i++)
                if (layout.getChildAt(i).getId() != R.id.contentView)
                    onAnimationEnd.invoke(layout.getChildAt(i));
        } catch (ReflectiveOperationException e) {
            // A failed reflective call fails the test instead of passing silently.
            throw new AssertionError(e);
        }
    }

    static List<String> rows(String... rows) {
        // Returns a fresh mutable list; rows() with no arguments gives an empty page.
        List<String> list = new ArrayList<>();
        for (String row : rows)
            list.add(row);
        return list;
    }

    static String text(View view) {
        // findViewById also matches the view itself, so this works on a simple_list_item_1 root
        // TextView.
        return ((TextView) view.findViewById(android.R.id.text1)).getText().toString();
    }

    /**
     * Records the pages asked for.
     */
    static class Pages implements OnRefreshPageListener {
        /**
         * Kept in call order and with duplicates, so a retried page shows up twice.
         */
        final List<Integer> asked = new ArrayList<>();

        @Override
        public void onRefresh(int pageIndex) {
            asked.add(pageIndex);
        }
    }

    /**
     * Each holder inflates simple_list_item_1 and sets the row's string on the root TextView.
     */
    static class ListAdapter extends BaseListViewAdapter<String> {
        ListAdapter(Activity activity) {
            super(activity);
        }

        @Override
        protected BaseViewHolder getViewHolder(int viewType) {
            return new BaseViewHolder(context) {
                @Override
                protected int layoutId() {
                    return android.R.layout.simple_list_item_1;
                }

                @Override
                protected void update(Object data) {
                    ((TextView) getRootView()).setText((String) data);
                }
            };
        }
    }

    /**
     * Header-capable recycler adapter whose rows put their string into text1; ComponentTest
     * registers it for load-more.
     */
    static class RecyclerAdapter extends BaseHeaderRecyclerViewAdapter<String> {
        @Override
        protected BaseRecyclerViewHolder getViewHolder(ViewGroup parent, int viewType) {
            return new BaseRecyclerViewHolder(parent.getContext(), parent) {
                @Override
                protected int layoutId() {
                    return android.R.layout.simple_list_item_1;
                }

                @Override
                protected void update(Object data) {
                    ((TextView) itemView.findViewById(android.R.id.text1)).setText((String) data);
                }
            };
        }
    }
}
