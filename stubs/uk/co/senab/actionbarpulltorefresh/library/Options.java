// Stand-in for the ActionBarPullToRefresh library: settings for a pull-to-refresh layout,
// currently only how far (as a share of the layout's height) the user must pull.
package uk.co.senab.actionbarpulltorefresh.library;

public final class Options {

    final float scrollDistance;

    private Options(float scrollDistance) {
        this.scrollDistance = scrollDistance;
    }

    public static Builder create() {
        return new Builder();
    }

    public static final class Builder {
        private float mScrollDistance = 0.5f;

        Builder() {
        }

        /** Share of the layout's height (0..1] the user must pull down. */
        public Builder scrollDistance(float distance) {
            mScrollDistance = distance;
            return this;
        }

        public Options build() {
            return new Options(mScrollDistance);
        }
    }
}
