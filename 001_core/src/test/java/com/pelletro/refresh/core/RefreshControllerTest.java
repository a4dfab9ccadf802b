package com.pelletro.refresh.core;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.ScrollView;
import android.widget.TextView;

import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.constant.RefreshState;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class RefreshControllerTest {

    @Test
    public void pullDownRefreshReachesTheListener() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        SmartRefreshLayout layout = new SmartRefreshLayout(activity);
        layout.setId(R.id.refreshFrameLayout);
        ScrollView scrollView = new ScrollView(activity);
        scrollView.setId(R.id.contentView);
        scrollView.addView(new TextView(activity));
        layout.addView(scrollView);
        activity.setContentView(layout);

        RefreshController controller = new RefreshController(activity, layout);
        int[] refreshes = {0};
        controller.setOnRefreshListener(() -> refreshes[0]++);
        controller.initView();
        controller.initData();
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        assertEquals(1, refreshes[0]);
        assertEquals(RefreshState.Refreshing, layout.getState());
        controller.refreshComplete();
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        assertEquals(RefreshState.None, layout.getState());

        pull(layout);
        assertEquals(2, refreshes[0]);
    }

    static void pull(SmartRefreshLayout layout) {
        long t = SystemClock.uptimeMillis();
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 50, 0));
        for (int y = 60; y <= 650; y += 30)
            layout.dispatchTouchEvent(MotionEvent.obtain(t, t + y, MotionEvent.ACTION_MOVE, 100, y, 0));
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t + 700, MotionEvent.ACTION_UP, 100, 650, 0));
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
    }
}
