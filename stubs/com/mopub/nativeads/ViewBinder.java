// Stand-in for the MoPub SDK's com.mopub.nativeads.ViewBinder (the SDK is not served): the layout
// a static native ad would be bound to; with no ad ever filled, the view ids are not kept.
package com.mopub.nativeads;

public class ViewBinder {
    final int layoutId;

    private ViewBinder(Builder builder) {
        layoutId = builder.layoutId;
    }

    public static final class Builder {
        private final int layoutId;

        public Builder(int layoutId) {
            this.layoutId = layoutId;
        }

        public Builder mainImageId(int id) { return this; }
        public Builder iconImageId(int id) { return this; }
        public Builder titleId(int id) { return this; }
        public Builder textId(int id) { return this; }
        public Builder callToActionId(int id) { return this; }
        public Builder privacyInformationIconImageId(int id) { return this; }

        public ViewBinder build() {
            return new ViewBinder(this);
        }
    }
}
