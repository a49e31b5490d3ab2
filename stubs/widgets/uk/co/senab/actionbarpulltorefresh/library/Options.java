// Stand-in for the pull-to-refresh library's Options, built with
// Options.create().scrollDistance(float).build() and passed to ActionBarPullToRefresh.options().
// The scroll distance is accepted for that call chain only: the pull that starts a refresh is
// the support library's SwipeRefreshLayout's own trigger distance.
package uk.co.senab.actionbarpulltorefresh.library;

public class Options {

    private Options() {
    }

    public static Builder create() {
        return new Builder();
    }

    public static class Builder {

        private Builder() {
        }

        public Builder scrollDistance(float scrollDistance) {
            return this;
        }

        public Options build() {
            return new Options();
        }
    }
}
