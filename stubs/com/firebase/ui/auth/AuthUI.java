// Stand-in for com.firebase.ui.auth.AuthUI (FirebaseUI Auth, not served here): the sign-in intent opens the
// stand-in screen AuthSignInActivity, which signs in one local user; signOut signs out.
package com.firebase.ui.auth;

import android.content.Context;
import android.content.Intent;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.FirebaseApp;
import com.google.firebase.auth.FirebaseAuth;

import java.util.ArrayList;
import java.util.List;

public class AuthUI {
    private static final AuthUI INSTANCE = new AuthUI();

    private AuthUI() {
    }

    public static AuthUI getInstance() {
        return INSTANCE;
    }

    public SignInIntentBuilder createSignInIntentBuilder() {
        return new SignInIntentBuilder();
    }

    /** Signs out at once; the task completes at once. */
    public Task<Void> signOut(Context context) {
        FirebaseAuth.getInstance().signOut();
        return Tasks.forResult(null);
    }

    /** A sign-in provider offered on the sign-in screen. */
    public static class IdpConfig {
        final String providerId;

        IdpConfig(String providerId) {
            this.providerId = providerId;
        }

        public static class GoogleBuilder {
            public IdpConfig build() {
                return new IdpConfig("google.com");
            }
        }

        public static class EmailBuilder {
            public IdpConfig build() {
                return new IdpConfig("password");
            }
        }

        public static class FacebookBuilder {
            public IdpConfig build() {
                return new IdpConfig("facebook.com");
            }
        }
    }

    public class SignInIntentBuilder {
        private final ArrayList<String> providers = new ArrayList<>();
        private int logo;
        private int theme;

        public SignInIntentBuilder setAvailableProviders(List<IdpConfig> idpConfigs) {
            providers.clear();
            for (IdpConfig config : idpConfigs) providers.add(config.providerId);
            return this;
        }

        public SignInIntentBuilder setLogo(int logo) {
            this.logo = logo;
            return this;
        }

        public SignInIntentBuilder setTheme(int theme) {
            this.theme = theme;
            return this;
        }

        public SignInIntentBuilder setTosAndPrivacyPolicyUrls(String tosUrl, String privacyPolicyUrl) {
            // Both URLs are dropped here, whereas the library shows them as terms and privacy
            // links on its sign-in screen.
            return this;
        }

        /** An intent for AuthSignInActivity, to start for a result. */
        public Intent build() {
            return new Intent(FirebaseApp.getInstance().getApplicationContext(), AuthSignInActivity.class)
                    .putStringArrayListExtra(AuthSignInActivity.EXTRA_PROVIDERS, providers)
                    .putExtra(AuthSignInActivity.EXTRA_LOGO, logo)
                    .putExtra(AuthSignInActivity.EXTRA_THEME, theme);
        }
    }
}
