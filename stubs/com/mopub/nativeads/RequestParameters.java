// Stand-in for the MoPub SDK's com.mopub.nativeads.RequestParameters (the SDK is not served).
package com.mopub.nativeads;

import java.util.EnumSet;

/**
 * Unlike MoPub's class, this stub has no getDesiredAssets; nothing reads the assets.
 */
public class RequestParameters {
    private final EnumSet<NativeAdAsset> desiredAssets;

    private RequestParameters(Builder builder) {
        desiredAssets = builder.desiredAssets;
    }

    public enum NativeAdAsset { TITLE, TEXT, ICON_IMAGE, MAIN_IMAGE, CALL_TO_ACTION_TEXT }

    public static final class Builder {
        private EnumSet<NativeAdAsset> desiredAssets;

        public Builder desiredAssets(EnumSet<NativeAdAsset> desiredAssets) {
            this.desiredAssets = EnumSet.copyOf(desiredAssets);
            return this;
        }

        public RequestParameters build() {
            return new RequestParameters(this);
        }
    }
}
