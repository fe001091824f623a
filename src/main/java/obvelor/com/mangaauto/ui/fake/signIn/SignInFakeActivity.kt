/*
 * Acts as a sign-in gate in front of FakeHomeActivity. If FirebaseAuth already holds a user, it
 * goes straight to the home screen and closes itself. Otherwise it shows a guest avatar and a
 * sign-in label, and tapping the avatar launches FirebaseUI's email sign-in for a result.
 * onActivityResult matches that launch by request code: on RESULT_OK with a current user it moves
 * on to the home screen, and on any other result code it logs the failure and shows a toast.
 */
package obvelor.com.mangaauto.ui.fake.signIn

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import app.logging.AppLogger
import com.bumptech.glide.load.resource.bitmap.CircleCrop
import com.bumptech.glide.request.RequestOptions
import com.firebase.ui.auth.AuthUI
import com.firebase.ui.auth.IdpResponse
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.auth.FirebaseUser
import com.calvevia.smangapro.R
import app.ui.extensions.setOnClickAction
import app.ui.extensions.showToast
import com.calvevia.smangapro.R.id as ViewIds
import java.util.Arrays
import obvelor.com.mangaauto.ui.fake.main.FakeHomeActivity

class SignInFakeActivity : AppCompatActivity() {

    /**
     * Ties the startActivityForResult call to the matching branch in onActivityResult; the two
     * places must use the same value.
     */
    private val signInRequestCode = 1000

    private fun initView() {
        val mAuth: FirebaseAuth = FirebaseAuth.getInstance()
        val mUser: FirebaseUser? = mAuth.currentUser

        if (mUser != null) {
            val intent = Intent(this, FakeHomeActivity::class.java)
            startActivity(intent)
            // finish() takes this screen off the back stack, so pressing back on the home screen
            // does not return here.
            finish()
        }

        if (mUser == null) {
            findViewById<ImageView>(ViewIds.avatar).setImageResource(R.drawable.avata_guest60)
            findViewById<TextView>(ViewIds.tv_user_name).text = getString(R.string.sign_in)
        }
        findViewById<ImageView>(ViewIds.avatar).setOnClickAction {
            // currentUser is read again at tap time and not captured from setup, because the
            // sign-in state can change between the two.
            val mAuth: FirebaseAuth = FirebaseAuth.getInstance()
            val mUser: FirebaseUser? = mAuth.currentUser
            if (mUser == null) {
                // Choose authentication providers
                val providers = Arrays.asList(
                        AuthUI.IdpConfig.EmailBuilder().build())
                // Create and launch sign-in intent
                this.startActivityForResult(
                        AuthUI.getInstance().createSignInIntentBuilder()
                                .setAvailableProviders(providers)
                                .setLogo(R.mipmap.ic_launcher_round)
                                .setTheme(R.style.FireBaseSignIn)
                                .setTosAndPrivacyPolicyUrls("https://policy.example/home",
                                        "https://policy.example/home"
                                ).build(), signInRequestCode)
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Results with any other request code are ignored here, apart from the super call.
        when (requestCode) {
            signInRequestCode -> {
                IdpResponse.fromResultIntent(data)
                // Any result code other than RESULT_OK takes the failure branch, including a user
                // backing out of the sign-in screen.
                if (resultCode == Activity.RESULT_OK) {
                    val mAuth: FirebaseAuth = FirebaseAuth.getInstance()
                    val mUser: FirebaseUser? = mAuth.currentUser
                    AppLogger.debug("Firebase SignIn Success + ${mUser?.displayName}")
                    // If the result is OK but currentUser is still null, the activity stays open
                    // and does nothing more.
                    if (mUser != null) {
                        // User is signed in
                        val intent = Intent(this, FakeHomeActivity::class.java)
                        startActivity(intent)
                        finish()
                    }
                } else {
                    AppLogger.debug("Firebase SignIn Fail")

                    showToast(getString(R.string.sign_in_fail))
                }
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_sign_in_fake)

        val toolbar: Toolbar = findViewById(ViewIds.toolbar)
        setSupportActionBar(toolbar)
        supportActionBar
        // The title is set after the toolbar becomes the action bar, so the toolbar shows the app
        // name.
        title = getString(R.string.app_name)

        // Built but not applied to any request
        RequestOptions().placeholder(R.drawable.avata_guest60)
                .transform(CircleCrop())


        // Runs last because initView looks up views that exist only after setContentView.
        initView()

    }

}
