// Stand-in for the ActionBarPullToRefresh library: callback fired when the user pulls a
// PullToRefreshLayout down far enough to start a refresh.
package uk.co.senab.actionbarpulltorefresh.library.listeners;

import android.view.View;

public interface OnRefreshListener {

    /** Called with the PullToRefreshLayout that was pulled. */
    void onRefreshStarted(View view);
}
