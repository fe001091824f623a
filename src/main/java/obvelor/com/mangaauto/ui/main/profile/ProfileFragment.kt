/*
 * Shows the signed-in user's name and avatar on a profile screen, and wires its rows to sign-in,
 * sign-out, sharing, feedback mail and outside pages. Once the host activity exists,
 * onActivityCreated gets the shared MainViewModel and calls initView. initView builds the two
 * Glide option sets, fills the header from the current Firebase user and attaches the click
 * handlers. Tapping the avatar starts the FirebaseUI sign-in activity, and its result comes back
 * through onActivityResult, which repaints the header and asks the view model to sync favorites.
 * The header state is shared: initView, onActivityResult and the sign-out callback each set the
 * name, both avatars and the sign-out row's visibility.
 */
package obvelor.com.mangaauto.ui.main.profile

import android.app.Activity
import android.app.AlertDialog
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import app.logging.AppLogger
import app.ui.extensions.obtainViewModel
import app.ui.extensions.setOnClickAction
import app.ui.extensions.showToastResId
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.load.resource.bitmap.CircleCrop
import com.bumptech.glide.request.RequestOptions
import com.firebase.ui.auth.AuthUI
import com.firebase.ui.auth.IdpResponse
import com.google.firebase.auth.FirebaseAuth
import com.calvevia.smangapro.R
import jp.wasabeef.glide.transformations.BlurTransformation
import app.ui.base.BaseFragment
import obvelor.com.mangaauto.data.db.entity.Config
import obvelor.com.mangaauto.ui.main.MainViewModel
import obvelor.com.mangaauto.ui.main.di.settings.RatingDialog
import java.util.Arrays

class ProfileFragment : BaseFragment() {

    /**
     * Tags the sign-in launch so that onActivityResult can tell its result apart from any other
     * result that reaches this fragment.
     */
    private val signInRequestCode = 2208

    /**
     * Assigned in onActivityCreated; reading it before then throws, because it is lateinit.
     */
    private lateinit var viewModel: MainViewModel

    /**
     * Circle-cropped avatar with the guest picture as placeholder. It is built in initView and
     * read again in onActivityResult, so initView must run before any sign-in result is handled.
     */
    private lateinit var avatarOptions: RequestOptions
    /**
     * Blurs and then center-crops the same avatar URL for the background image behind the round
     * avatar.
     */
    private lateinit var blurOptions: RequestOptions

    /**
     * Listener for the Cancel button. It only closes the dialog and leaves the sign-in state
     * untouched.
     */
    private object DismissListener : DialogInterface.OnClickListener {
        override fun onClick(dialog: DialogInterface, which: Int) {
            dialog.dismiss()
        }
    }


    /**
     * Opens a fixed chat page with ACTION_VIEW, handing the link to whatever app handles web URLs.
     */
    private fun openMessengerLink() {
        val intent = Intent(Intent.ACTION_VIEW)
        val data = Uri.parse(
            "https://m.example/app-page"
        )
        intent.data = data
        startActivity(intent)

    }

    /**
     * Opens the in-app info screen with no extras.
     */
    private fun startAppInfoActivity() {
        val intent = Intent(requireContext(), MangaInfoActivity::class.java)
        startActivity(intent)
    }


    private fun openFanpageLink() {
        val intent = Intent(Intent.ACTION_VIEW)
        val data = Uri.parse(
            "https://fanpage.example/app-page"
        )
        intent.data = data
        startActivity(intent)
    }

    private fun openPrivacyPolicyLink() {
        val intent = Intent(Intent.ACTION_VIEW)
        val data = Uri.parse(
            "https://policy.example/privacy"
        )
        intent.data = data
        startActivity(intent)
    }


    /**
     * Reads the URL from the Config singleton at tap time, so the value current at that moment is
     * used and not one captured when the view was built.
     */
    private fun openRemoveAdsLink() {
        val url = Config.getInstance().WebUrlRemoveAds
        val intent = Intent(Intent.ACTION_VIEW)
        val data = Uri.parse(
            url
        )
        intent.data = data
        startActivity(intent)
    }


    /**
     * Offers Google, email and Facebook sign-in in that order. The result returns to
     * onActivityResult under signInRequestCode.
     */
    private fun launchSignInFlow() {

        val providers = Arrays.asList(
            AuthUI.IdpConfig.GoogleBuilder().build(),
            AuthUI.IdpConfig.EmailBuilder().build(),
            AuthUI.IdpConfig.FacebookBuilder().build()
        )

        startActivityForResult(
            AuthUI.getInstance()
                .createSignInIntentBuilder()
                .setAvailableProviders(providers)
                .setLogo(R.mipmap.ic_launcher_round)
                .setTheme(R.style.FireBaseSignIn)
                .setTosAndPrivacyPolicyUrls(
                    "https://policy.example/terms",
                    "https://policy.example/privacy"
                )
                .build(),
            signInRequestCode
        )

    }


    /**
     * Asks for confirmation before signing out. The header goes back to the guest state only
     * inside the completion listener, after AuthUI has finished signing out: sign-in label, guest
     * avatar, cleared blur image and hidden sign-out row.
     */
    private fun showSignOutDialog() {

        val builder = AlertDialog.Builder(requireContext())
        builder
            .setTitle(R.string.sign_out)
            .setMessage(R.string.are_you_sure_sign_out)
            .setNegativeButton(R.string.cancel, DismissListener)
            .setPositiveButton(R.string.ok) { dialog, which ->
                AuthUI.getInstance()
                    .signOut(requireContext())
                    .addOnCompleteListener {
                        AppLogger.debug("Firebase Sign out")
                        requireView().findViewById<TextView>(R.id.tv_user_name).text =
                            getString(R.string.sign_in)
                        requireView().findViewById<ImageView>(R.id.avatar)
                            .setImageResource(R.drawable.avata_guest60)
                        requireView().findViewById<ImageView>(R.id.avatar_blur)
                            .setImageDrawable(null)
                        requireView().findViewById<ConstraintLayout>(R.id.btn_sign_out).visibility =
                            View.GONE
                    }
            }
            .create()
            .show()
    }


    /**
     * initView is called here and not in onCreateView because it relies on requireView(), which
     * works only after onCreateView has returned the inflated layout.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        viewModel = obtainViewModel(MainViewModel::class.java, true)

        initView()
    }

    /**
     * Acts only on the sign-in request code. RESULT_OK with a current user repeats initView's
     * header fill and then syncs favorites. Any other result code shows a toast and sets the
     * sign-out row from whether a user is still signed in, so a cancelled sign-in keeps an earlier
     * session visible.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == signInRequestCode) {
            IdpResponse.fromResultIntent(data)

            // Successfully signed in
            if (resultCode == Activity.RESULT_OK) {
                val user = FirebaseAuth.getInstance().currentUser
                AppLogger.debug("Firebase SignIn Success + ${user?.displayName}")
                if (user != null) {
                    requireView().findViewById<TextView>(R.id.tv_user_name).text = user.displayName

                    var avatarUrl = user.photoUrl.toString()
                    // Facebook photo URLs get a height query appended. For example, a base URL
                    // becomes base?height=500 before both Glide loads use it.
                    if(avatarUrl.contains("graph.facebook.com", ignoreCase = true)){
                        avatarUrl = "$avatarUrl?height=500"
                    }
                    Glide.with(requireContext())
                        .load(avatarUrl)
                        .apply(avatarOptions)
                        .into(requireView().findViewById(R.id.avatar))

                    requireView().findViewById<ConstraintLayout>(R.id.btn_sign_out).visibility =
                        View.VISIBLE

                    Glide.with(requireContext())
                        .load(avatarUrl)
                        .apply(blurOptions)
                        .into(requireView().findViewById(R.id.avatar_blur))

                    // Runs only after a successful sign-in with a user present. The startup fill
                    // in initView does not trigger a sync.
                    viewModel.syncFavoriteManga()

                }


            } else {
                // Sign in failed
                AppLogger.debug("Firebase SignIn Fail")
                showToastResId(R.string.sign_in_fail)
                // Stays visible only if a user was already signed in before this attempt.
                requireView().findViewById<ConstraintLayout>(R.id.btn_sign_out).visibility =
                    if (FirebaseAuth.getInstance().currentUser == null) View.GONE else View.VISIBLE

            }
        }
    }


    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_profile, container, false)

    }

    /**
     * Builds the Glide options first, because both the header fill below and any later sign-in
     * result use them. It then fills the header for either the current user or the guest state,
     * wires every row's click action, and sets the remove-ads row from Config.
     */
    private fun initView() {


        avatarOptions = RequestOptions()
            .placeholder(R.drawable.avata_guest60)
            .transform(CircleCrop())

        blurOptions = RequestOptions()
            .transform(BlurTransformation(25, 3), CenterCrop())


        val user = FirebaseAuth.getInstance().currentUser
        if (user != null) {
            requireView().findViewById<TextView>(R.id.tv_user_name).text = user.displayName

            var avatarUrl = user.photoUrl.toString()
            // Same Facebook height rule as in onActivityResult, so both paths load the same URL
            // for one user.
            if(avatarUrl.contains("graph.facebook.com", ignoreCase = true)){
                avatarUrl = "$avatarUrl?height=500"
            }
            Glide.with(requireContext())
                .load(avatarUrl)
                .apply(avatarOptions)
                .into(requireView().findViewById(R.id.avatar))

            AppLogger.debug("User photoUrl : ${user.photoUrl}")

            requireView().findViewById<ConstraintLayout>(R.id.btn_sign_out).visibility =
                View.VISIBLE

            Glide.with(requireContext())
                .load(avatarUrl)
                .apply(blurOptions)
                .into(requireView().findViewById(R.id.avatar_blur))

        } else {
            requireView().findViewById<TextView>(R.id.tv_user_name).text = getString(R.string.sign_in)
            requireView().findViewById<ImageView>(R.id.avatar).setImageResource(R.drawable.avata_guest60)

            requireView().findViewById<ImageView>(R.id.avatar_blur).setImageDrawable(null)

            requireView().findViewById<ConstraintLayout>(R.id.btn_sign_out).visibility = View.GONE

        }




        // Tapping the avatar starts sign-in whether or not a user is already signed in.
        requireView().findViewById<ImageView>(R.id.avatar).setOnClickAction {
            launchSignInFlow()
        }

        requireView().findViewById<ConstraintLayout>(R.id.btn_sign_out).setOnClickAction {
            showSignOutDialog()
        }

        requireView().findViewById<ConstraintLayout>(R.id.btn_app_infor).setOnClickAction {
            startAppInfoActivity()
        }


        requireView().findViewById<ConstraintLayout>(R.id.btn_fanpage).setOnClickAction {
            openFanpageLink()
        }

        requireView().findViewById<ConstraintLayout>(R.id.btn_chat_admin).setOnClickAction {
            openMessengerLink()
        }

        requireView().findViewById<ConstraintLayout>(R.id.btn_rate_us).setOnClickAction {
            // The dialog is shown through childFragmentManager, so it belongs to this fragment and
            // not to the activity.
            RatingDialog.newInstance(false).showRatingDialog(childFragmentManager)
        }

        requireView().findViewById<ConstraintLayout>(R.id.btn_share_app).setOnClickAction {
            shareAppChooser()
        }


        requireView().findViewById<ConstraintLayout>(R.id.btn_contact_us).setOnClickAction {
            composeFeedbackEmail()
        }

        requireView().findViewById<ConstraintLayout>(R.id.btn_privacy).setOnClickAction {
            openPrivacyPolicyLink()
        }


        requireView().findViewById<ConstraintLayout>(R.id.btn_remove_ads).setOnClickAction {
            openRemoveAdsLink()
        }


        // Visibility follows the Config flag as read once here. A later change to the flag shows
        // up only when initView runs again.
        val isShowRemoveAds = Config.getInstance().IsShowRemoveAds

        if(isShowRemoveAds){
            requireView().findViewById<ConstraintLayout>(R.id.btn_remove_ads).visibility = View.VISIBLE
        }
        else{
            requireView().findViewById<ConstraintLayout>(R.id.btn_remove_ads).visibility = View.GONE
        }
    }

    /**
     * Starts the mail body with several blank lines for the user's own text. Below them it adds
     * the Android release and SDK level, a fixed app version, and the device maker in upper case
     * followed by the model.
     */
    private fun composeFeedbackEmail() {

        val feedbackContentBuilder = StringBuilder()
            .append("\n")
            .append("\n")
            .append("\n")
            .append("\n")
            .append("\n")
            .append("\n")
            .append("\n")
            .append("Android version: ${Build.VERSION.RELEASE}(${Build.VERSION.SDK_INT})")
            .append("\n")
            .append("Version App: 1.0.2")
            .append("\n")
            .append("Send from my ${Build.MANUFACTURER.uppercase()} ${Build.MODEL}")


        val appName = getString(R.string.app_name)
        // The subject joins the report string with the app name and the same fixed version,
        // wrapped in quotes.
        val feedbackSubject = "${getString(R.string.report)} \"$appName ver 1.0.2\""


        val intent = Intent(Intent.ACTION_SEND)
        intent.putExtra(Intent.EXTRA_EMAIL, arrayOf("feedback@mail.example"))
        intent.putExtra(Intent.EXTRA_TEXT, feedbackContentBuilder.toString() )
        intent.putExtra(Intent.EXTRA_SUBJECT, feedbackSubject)
        // The message/rfc822 type asks for apps that handle mail, not every app that accepts
        // ACTION_SEND.
        intent.type = "message/rfc822"
        startActivity(intent)

    }

    /**
     * Shares a store link built from the running package name, followed on a new line by a short
     * message. createChooser always shows the picker, titled with share_app, instead of going
     * straight to a default app.
     */
    private fun shareAppChooser() {
        val appUrl = "https://play.google.com/store/apps/details?id=${requireContext().packageName}"
        val shareContent = "$appUrl\n${getString(R.string.very_nice_app)}"

        val shareIntent = Intent()
        shareIntent.action = Intent.ACTION_SEND
        shareIntent.putExtra(Intent.EXTRA_TEXT, shareContent)
        shareIntent.type = "text/plain"

        startActivity(Intent.createChooser(shareIntent, getString(R.string.share_app)))
    }



    /**
     * Only calls the superclass; the view lookups above are not cached, so nothing is released
     * here.
     */
    override fun onDestroyView() {
        super.onDestroyView()
    }


}
