/*
 * Stand-in for the pull-to-refresh library com.cjj (no registry serves it): a frame around one
 * child; pulling the child down past a threshold while it is scrolled to the top starts a refresh,
 * which lasts until finishRefresh().
 */
package com.cjj;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

public class MaterialRefreshLayout extends FrameLayout {
    private MaterialRefreshListener listener;
    private boolean refreshing;
    private float startY = -1;

    public MaterialRefreshLayout(Context context) {
        super(context);
    }

    public MaterialRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setMaterialRefreshListener(MaterialRefreshListener listener) {
        this.listener = listener;
    }

    public void autoRefresh() {
        if (refreshing || listener == null) return;
        refreshing = true;
        listener.onRefresh(this);
    }

    public void finishRefresh() {
        refreshing = false;
    }

    public boolean isRefreshing() {
        return refreshing;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            startY = ev.getY();
        } else if (ev.getAction() == MotionEvent.ACTION_MOVE && startY >= 0) {
            boolean atTop = getChildCount() == 0 || !getChildAt(0).canScrollVertically(-1);
            if (atTop && ev.getY() - startY > getResources().getDisplayMetrics().density * 80) {
                startY = -1;
                autoRefresh();
            }
        } else {
            startY = -1;
        }
        return false;
    }
}
