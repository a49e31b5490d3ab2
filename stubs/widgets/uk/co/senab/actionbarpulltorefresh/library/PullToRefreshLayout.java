// Stand-in for the pull-to-refresh library's PullToRefreshLayout: a layout declared in XML around
// the screen's content (one child). The pull gesture and the refresh indicator come from the
// support library's SwipeRefreshLayout. The listener set by ActionBarPullToRefresh.setup() is
// called as soon as a pull leaves the layout refreshing; SwipeRefreshLayout's own listener would
// wait until the spinner's animation has been drawn to its end, which never happens where nothing
// is drawn (Robolectric).
package uk.co.senab.actionbarpulltorefresh.library;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class PullToRefreshLayout extends SwipeRefreshLayout {

    // Named in full: inside this class OnRefreshListener means SwipeRefreshLayout's own.
    private uk.co.senab.actionbarpulltorefresh.library.listeners.OnRefreshListener mListener;

    public PullToRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Ends the refresh started by a pull and hides the indicator.
     */
    public void setRefreshComplete() {
        setRefreshing(false);
    }

    void setRefreshStartedListener(
            uk.co.senab.actionbarpulltorefresh.library.listeners.OnRefreshListener listener) {
        mListener = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        boolean wasRefreshing = isRefreshing();
        boolean handled = super.onTouchEvent(ev);
        if (!wasRefreshing && isRefreshing() && mListener != null) {
            mListener.onRefreshStarted(this);
        }
        return handled;
    }
}
