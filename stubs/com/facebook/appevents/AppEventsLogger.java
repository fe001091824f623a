// Stand-in for the Facebook SDK's com.facebook.appevents.AppEventsLogger (facebook-core cannot run under
// Robolectric): app events go nowhere.
package com.facebook.appevents;

import android.app.Application;

public class AppEventsLogger {
    public static void activateApp(Application application) {
    }
}
