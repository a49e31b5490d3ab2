// Stand-in for the pull-to-refresh library's OnRefreshListener: called when the user pulls the
// content of a PullToRefreshLayout down far enough to start a refresh.
package uk.co.senab.actionbarpulltorefresh.library.listeners;

import android.view.View;

public interface OnRefreshListener {

    /**
     * @param view the PullToRefreshLayout that was pulled
     */
    void onRefreshStarted(View view);
}
