// Stand-in for the MoPub SDK's com.mopub.nativeads.MediaViewBinder (the SDK is not served): the layout
// a video native ad would be bound to; with no ad ever filled, the view ids are not kept.
package com.mopub.nativeads;

public class MediaViewBinder {
    final int layoutId;

    private MediaViewBinder(Builder builder) {
        layoutId = builder.layoutId;
    }

    public static final class Builder {
        private final int layoutId;

        public Builder(int layoutId) {
            this.layoutId = layoutId;
        }

        public Builder mediaLayoutId(int id) { return this; }
        public Builder iconImageId(int id) { return this; }
        public Builder titleId(int id) { return this; }
        public Builder textId(int id) { return this; }
        public Builder callToActionId(int id) { return this; }
        public Builder privacyInformationIconImageId(int id) { return this; }

        public MediaViewBinder build() {
            return new MediaViewBinder(this);
        }
    }
}
