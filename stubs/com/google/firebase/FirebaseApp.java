// Stand-in for com.google.firebase.FirebaseApp (firebase-common, not served here). The app does not call it;
// the other Firebase stand-ins use it to reach the running application's context, as the real library does.
package com.google.firebase;

import android.content.Context;

public class FirebaseApp {
    private static final FirebaseApp INSTANCE = new FirebaseApp();

    private FirebaseApp() {
    }

    public static FirebaseApp getInstance() {
        // Always gives this one object; the real getInstance throws when no default app has been
        // initialised.
        return INSTANCE;
    }

    /** The application running now (looked up on each call, so a new application, as in each test, is seen). */
    public Context getApplicationContext() {
        try {
            Object app = Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null);
            if (app != null) return ((Context) app).getApplicationContext();
        } catch (ReflectiveOperationException ignored) {
        }
        throw new IllegalStateException("No running application for Firebase");
    }
}
