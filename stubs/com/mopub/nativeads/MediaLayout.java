// Stand-in for the MoPub SDK's com.mopub.nativeads.MediaLayout (the SDK is not served): the view a video
// native ad would play in, named by the app's native ad layouts. No ad ever fills, so it stays empty.
package com.mopub.nativeads;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class MediaLayout extends FrameLayout {
    public MediaLayout(Context context) {
        super(context);
    }

    public MediaLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
