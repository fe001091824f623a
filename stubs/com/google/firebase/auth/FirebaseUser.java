// Stand-in for com.google.firebase.auth.FirebaseUser (firebase-auth, not served here): a signed-in local user.
package com.google.firebase.auth;

import android.net.Uri;

import androidx.annotation.Nullable;

public class FirebaseUser {
    private final String uid;
    private final String displayName;
    private final String email;
    private final Uri photoUrl;

    FirebaseUser(String uid, String displayName, String email, Uri photoUrl) {
        this.uid = uid;
        this.displayName = displayName;
        this.email = email;
        this.photoUrl = photoUrl;
    }

    public String getUid() {
        return uid;
    }

    @Nullable
    public String getDisplayName() {
        return displayName;
    }

    @Nullable
    public String getEmail() {
        return email;
    }

    /** Null unless one was given at sign-in, as for an email account without a photo. */
    @Nullable
    public Uri getPhotoUrl() {
        return photoUrl;
    }
}
