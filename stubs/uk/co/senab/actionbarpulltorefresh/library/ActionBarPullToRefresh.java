// Stand-in for the ActionBarPullToRefresh library: a small fluent helper that hands options
// and a refresh listener to a PullToRefreshLayout.
package uk.co.senab.actionbarpulltorefresh.library;

import android.app.Activity;

import uk.co.senab.actionbarpulltorefresh.library.listeners.OnRefreshListener;

public final class ActionBarPullToRefresh {

    private ActionBarPullToRefresh() {
    }

    public static SetupWizard from(Activity activity) {
        return new SetupWizard();
    }

    public static final class SetupWizard {
        private Options mOptions;
        private OnRefreshListener mListener;

        public SetupWizard options(Options options) {
            mOptions = options;
            return this;
        }

        /** Every child of the layout can start a pull; this stand-in always works that way. */
        public SetupWizard allChildrenArePullable() {
            return this;
        }

        public SetupWizard listener(OnRefreshListener listener) {
            mListener = listener;
            return this;
        }

        public void setup(PullToRefreshLayout layout) {
            layout.setOptions(mOptions != null ? mOptions : Options.create().build());
            layout.setOnRefreshListener(mListener);
        }
    }
}
