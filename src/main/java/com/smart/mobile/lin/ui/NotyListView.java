/*
 * A ListView that installs its own scroll listener in the constructor to report returns to idle.
 * It can also swallow move events to freeze scrolling.
 */
package com.smart.mobile.lin.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.AbsListView;
import android.widget.ListView;

/** The notification list: its scrolling can be turned off, and the end of a scroll is told. */
public class NotyListView extends ListView {

    public interface ScrollListener {
        void onScrollEnded();
    }

    private boolean scrollEnabled = true;
    private ScrollListener scrollListener;

    public NotyListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // AbsListView keeps one scroll listener, so a later setOnScrollListener call replaces this
        // one and onScrollEnded stops firing.
        setOnScrollListener(new OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Fires on every return to idle, after either a drag or a fling ends.
                if (scrollState == SCROLL_STATE_IDLE && scrollListener != null) {
                    scrollListener.onScrollEnded();
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                                 int totalItemCount) {
            }
        });
    }

    public void setScrollEnabled(boolean enabled) {
        scrollEnabled = enabled;
    }

    public void setScrollListener(ScrollListener listener) {
        scrollListener = listener;
    }

    /** With scrolling off, moves never reach the list, while taps still do. */
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        if (!scrollEnabled && event.getActionMasked() == MotionEvent.ACTION_MOVE) {
            // Returning true claims the move without passing it down, so the list never scrolls.
            // Down and up events still go through, so taps work.
            return true;
        }
        return super.dispatchTouchEvent(event);
    }
}
