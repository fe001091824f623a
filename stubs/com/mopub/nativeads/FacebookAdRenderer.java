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
        final int titleId;
        final int textId;
        final int mediaViewId;
        final int adIconViewId;
        final int adChoicesRelativeLayoutId;
        final int callToActionId;

        private FacebookViewBinder(Builder builder) {
            layoutId = builder.layoutId;
            titleId = builder.titleId;
            textId = builder.textId;
            mediaViewId = builder.mediaViewId;
            adIconViewId = builder.adIconViewId;
            adChoicesRelativeLayoutId = builder.adChoicesRelativeLayoutId;
            callToActionId = builder.callToActionId;
        }

        public static class Builder {
            private final int layoutId;
            private int titleId;
            private int textId;
            private int mediaViewId;
            private int adIconViewId;
            private int adChoicesRelativeLayoutId;
            private int callToActionId;

            public Builder(int layoutId) {
                this.layoutId = layoutId;
            }

            public Builder titleId(int id) { titleId = id; return this; }
            public Builder textId(int id) { textId = id; return this; }
            public Builder mediaViewId(int id) { mediaViewId = id; return this; }
            public Builder adIconViewId(int id) { adIconViewId = id; return this; }
            public Builder adChoicesRelativeLayoutId(int id) { adChoicesRelativeLayoutId = id; return this; }
            public Builder callToActionId(int id) { callToActionId = id; return this; }

            public FacebookViewBinder build() {
                return new FacebookViewBinder(this);
            }
        }
    }
}
