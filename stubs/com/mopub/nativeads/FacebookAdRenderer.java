// Stand-in for MoPub's Audience Network mediation adapter renderer com.mopub.nativeads.FacebookAdRenderer
// (the adapter is not served).
package com.mopub.nativeads;

public class FacebookAdRenderer implements MoPubAdRenderer {
    private final FacebookViewBinder viewBinder;

    public FacebookAdRenderer(FacebookViewBinder viewBinder) {
        this.viewBinder = viewBinder;
    }

    public static class FacebookViewBinder {
        final int layoutId;

        private FacebookViewBinder(Builder builder) {
            layoutId = builder.layoutId;
        }

        public static class Builder {
            private final int layoutId;

            public Builder(int layoutId) {
                this.layoutId = layoutId;
            }

            /**
             * Each view id setter here only returns the builder and keeps nothing; the adapter's
             * builder records the id so that rendering can find that view.
             */
            public Builder titleId(int id) { return this; }
            public Builder textId(int id) { return this; }
            public Builder mediaViewId(int id) { return this; }
            public Builder adIconViewId(int id) { return this; }
            public Builder adChoicesRelativeLayoutId(int id) { return this; }
            public Builder callToActionId(int id) { return this; }

            public FacebookViewBinder build() {
                return new FacebookViewBinder(this);
            }
        }
    }
}
