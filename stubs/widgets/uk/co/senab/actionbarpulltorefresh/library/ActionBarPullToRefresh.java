// Stand-in for the pull-to-refresh library's ActionBarPullToRefresh: the set-up chain
// from(activity).allChildrenArePullable().listener(...).options(...).setup(layout), which makes a
// pull on the layout's content call the listener with the layout.
package uk.co.senab.actionbarpulltorefresh.library;

import android.app.Activity;

import uk.co.senab.actionbarpulltorefresh.library.listeners.OnRefreshListener;

public class ActionBarPullToRefresh {

    private OnRefreshListener mListener;

    private ActionBarPullToRefresh() {
    }

    public static ActionBarPullToRefresh from(Activity activity) {
        return new ActionBarPullToRefresh();
    }

    /**
     * The layout's content child is the pullable view, so there is nothing more to mark.
     */
    public ActionBarPullToRefresh allChildrenArePullable() {
        return this;
    }

    public ActionBarPullToRefresh listener(OnRefreshListener listener) {
        mListener = listener;
        return this;
    }

    public ActionBarPullToRefresh options(Options options) {
        return this;
    }

    public void setup(PullToRefreshLayout layout) {
        layout.setRefreshStartedListener(mListener);
    }
}
