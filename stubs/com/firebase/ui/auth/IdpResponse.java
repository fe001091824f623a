// Stand-in for com.firebase.ui.auth.IdpResponse (FirebaseUI Auth, not served here): what the sign-in screen
// returns.
package com.firebase.ui.auth;

import android.content.Intent;

public class IdpResponse {
    static final String EXTRA = "com.firebase.ui.auth.IdpResponse";

    private IdpResponse() {
    }

    /** The response in a result intent of AuthSignInActivity, or null when there is none (cancelled). */
    public static IdpResponse fromResultIntent(Intent resultIntent) {
        return resultIntent != null && resultIntent.hasExtra(EXTRA) ? new IdpResponse() : null;
    }
}
