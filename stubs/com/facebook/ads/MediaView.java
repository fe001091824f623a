// Stand-in for Facebook Audience Network's com.facebook.ads.MediaView (the served SDK cannot run under
// Robolectric): the view a native ad's image or icon would show in, named by the app's native ad layouts.
// No native ad ever loads, so it stays empty.
package com.facebook.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class MediaView extends FrameLayout {
    public MediaView(Context context) {
        super(context);
    }

    public MediaView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
