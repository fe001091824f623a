// Stand-in for com.google.firebase.auth.FirebaseAuth (firebase-auth, not served here). Sign-in state is kept in
// this process only: nobody is signed in at first; signInLocalUser signs a chosen local user in (the stand-in
// sign-in screen com.firebase.ui.auth.AuthSignInActivity and tests call it).
package com.google.firebase.auth;

import android.net.Uri;

public class FirebaseAuth {
    private static final FirebaseAuth INSTANCE = new FirebaseAuth();
    /**
     * Held statically, so sign-in state ends with the process; the real library keeps the
     * signed-in user across restarts.
     */
    private static volatile FirebaseUser currentUser;

    private FirebaseAuth() {
    }

    public static FirebaseAuth getInstance() {
        return INSTANCE;
    }

    public FirebaseUser getCurrentUser() {
        return currentUser;
    }

    public void signOut() {
        currentUser = null;
    }

    /** Stand-in only: signs in the local user with this uid, replacing whoever was signed in. */
    public FirebaseUser signInLocalUser(String uid, String displayName, String email) {
        return signInLocalUser(uid, displayName, email, null);
    }

    /** Stand-in only: as above, with a photo URL for the user's avatar. */
    public FirebaseUser signInLocalUser(String uid, String displayName, String email, Uri photoUrl) {
        FirebaseUser user = new FirebaseUser(uid, displayName, email, photoUrl);
        currentUser = user;
        return user;
    }

    /** Stand-in only, for tests: back to the first state, nobody signed in. */
    public static void resetForTest() {
        currentUser = null;
    }
}
