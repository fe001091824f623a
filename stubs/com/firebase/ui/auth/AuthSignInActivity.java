// Part of the FirebaseUI Auth stand-in: the sign-in screen that AuthUI's sign-in intent opens. Its button signs
// in one local user and finishes with RESULT_OK; back finishes with RESULT_CANCELED.
package com.firebase.ui.auth;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.firebase.auth.FirebaseAuth;

import java.util.ArrayList;

public class AuthSignInActivity extends Activity {
    public static final String LOCAL_UID = "local-user";
    public static final String LOCAL_NAME = "Local User";
    public static final String LOCAL_EMAIL = "local.user@example.com";
    static final String EXTRA_PROVIDERS = "com.firebase.ui.auth.providers";
    static final String EXTRA_LOGO = "com.firebase.ui.auth.logo";
    static final String EXTRA_THEME = "com.firebase.ui.auth.theme";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        int theme = getIntent().getIntExtra(EXTRA_THEME, 0);
        if (theme != 0) setTheme(theme);
        super.onCreate(savedInstanceState);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setGravity(Gravity.CENTER);
        int padding = (int) (24 * getResources().getDisplayMetrics().density);
        root.setPadding(padding, padding, padding, padding);

        int logo = getIntent().getIntExtra(EXTRA_LOGO, 0);
        if (logo != 0) {
            ImageView logoView = new ImageView(this);
            logoView.setImageResource(logo);
            root.addView(logoView);
        }
        ArrayList<String> providers = getIntent().getStringArrayListExtra(EXTRA_PROVIDERS);
        TextView text = new TextView(this);
        text.setGravity(Gravity.CENTER);
        text.setText("Sign in (local stand-in)" + (providers == null || providers.isEmpty() ? ""
                : "\nProviders: " + TextUtils.join(", ", providers)));
        root.addView(text);

        Button signIn = new Button(this);
        signIn.setId(android.R.id.button1);
        signIn.setText("Sign in as " + LOCAL_NAME);
        signIn.setOnClickListener(v -> {
            FirebaseAuth.getInstance().signInLocalUser(LOCAL_UID, LOCAL_NAME, LOCAL_EMAIL);
            // The result carries only a flag, not the provider, email or token that the library's
            // response holds, so IdpResponse.fromResultIntent can only tell a sign-in from a
            // cancel.
            setResult(RESULT_OK, new Intent().putExtra(IdpResponse.EXTRA, true));
            finish();
        });
        root.addView(signIn);
        setContentView(root);
    }
}
