/*
 * Checks the Profile tab beside the Library tab, both added to one bare activity under the tags
 * "main_library" and "main_profile". Sign-in goes through AuthSignInActivity, built by hand from
 * the request the avatar starts; its result is fed back to the host. Favourites are seeded in
 * Firestore under AuthSignInActivity.LOCAL_UID and in the database, and the Library's favourites
 * page shows the merge. The tests cover sign-in sync and sign-out confirmation, a cancelled
 * sign-in, the intents each button starts, and MangaInfoActivity with and without config news.
 */
package obvelor.com.mangaauto.ui.main.profile

import android.app.AlertDialog
import android.content.DialogInterface
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.calvevia.smangapro.R
import com.firebase.ui.auth.AuthSignInActivity
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.firestore.FirebaseFirestore
import obvelor.com.mangaauto.SiteTest
import obvelor.com.mangaauto.data.db.entity.Config
import obvelor.com.mangaauto.data.db.entity.HTManga
import obvelor.com.mangaauto.ui.main.di.settings.RatingDialog
import obvelor.com.mangaauto.ui.main.home.HomeFragment
import obvelor.com.mangaauto.ui.main.home.HomePagerAdapter
import obvelor.com.mangaauto.waitFor
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowToast

/** The Profile tab (ProfileFragment in a host activity, beside the Library tab, as MainActivity shows them) and app info. */
@RunWith(RobolectricTestRunner::class)
class ProfileTest : SiteTest() {
    private fun openTabs(): AppCompatActivity {
        val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        // Both fragments go in the same container, so a change made through the profile shows up
        // on the Library's pages in the same activity.
        activity.supportFragmentManager.beginTransaction()
            .add(android.R.id.content, HomeFragment(), "main_library")
            .add(android.R.id.content, ProfileFragment(), "main_profile")
            .commitNow()
        shadowOf(Looper.getMainLooper()).idle()
        return activity
    }

    private fun AppCompatActivity.text(id: Int) = findViewById<TextView>(id).text.toString()

    private fun AppCompatActivity.tap(id: Int) {
        findViewById<View>(id).performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }

    /**
     * Guest means all three: the sign-in text as the name, no sign-out button, and the guest
     * avatar drawable.
     */
    private fun AppCompatActivity.showsGuest() = text(R.id.tv_user_name) == app.getString(R.string.sign_in) &&
        findViewById<View>(R.id.btn_sign_out).visibility == View.GONE &&
        shadowOf(findViewById<ImageView>(R.id.avatar).drawable).createdFromResId == R.drawable.avata_guest60

    private fun AppCompatActivity.favouriteTitles(): List<String> {
        // Page 1 of the Library pager is the favourites page.
        val page = (findViewById<ViewPager>(R.id.pager_home).adapter as HomePagerAdapter).getItem(1).requireView()
        val list = page.findViewById<RecyclerView>(R.id.rv_data)
        if (list.visibility != View.VISIBLE) return emptyList()
        return (0 until list.childCount).map { list.getChildAt(it).findViewById<TextView>(R.id.tv_manga_title).text.toString() }
    }

    /** Taps the avatar and answers the sign-in screen; its button signs in, back cancels. */
    private fun AppCompatActivity.signIn(accept: Boolean) {
        tap(R.id.avatar)
        // The avatar starts the sign-in screen for a result, so the request is taken from the
        // started-for-result queue.
        val request = shadowOf(this).nextStartedActivityForResult
        assertEquals(AuthSignInActivity::class.java.name, request.intent.component!!.className)
        val screen = Robolectric.buildActivity(AuthSignInActivity::class.java, request.intent).setup().get()
        // button1 stands for the accepting button; back leaves without signing in.
        if (accept) screen.findViewById<View>(android.R.id.button1).performClick() else screen.onBackPressed()
        // The sign-in screen's result code and intent are handed back to the host as the answer to
        // the request.
        shadowOf(this).receiveResult(request.intent, shadowOf(screen).resultCode, shadowOf(screen).resultIntent)
        shadowOf(Looper.getMainLooper()).idle()
    }

    private fun storedFavourite(slug: String, title: String) {
        // One remote favourite per slug, with the Title, Url and ImageUrl fields the sync reads.
        FirebaseFirestore.getInstance().collection("user/${AuthSignInActivity.LOCAL_UID}/favorite").document(slug)
            .set(mapOf("Title" to title, "Url" to server.mangaUrl(slug), "ImageUrl" to "${server.url()}/img/cover/$slug.png"))
    }

    @Test
    fun signInSyncsTheFavouritesAndSignOutAsksFirst() {
        storedFavourite("ember-road", "Ember Road")
        storedFavourite("sky-harbor", "Sky Harbor")
        // stored here: one only opened, one marked favourite, and Sky Harbor unmarked while signed out
        io {
            mangas.insertManga(HTManga(0, "Iron Lantern", server.mangaUrl("iron-lantern"), null, null).apply { setIsRecent(true) })
            mangas.insertManga(HTManga(0, "Velvet Hours", server.mangaUrl("velvet-hours"), null, null).apply { setIsFavorite(true) })
            mangas.insertManga(HTManga(0, "Sky Harbor", server.mangaUrl("sky-harbor"), null, null))
        }

        val activity = openTabs()
        assertTrue(activity.showsGuest())
        // Before sign-in only the locally marked favourite shows.
        waitFor("the local favourite") { activity.favouriteTitles() == listOf("Velvet Hours") }

        activity.signIn(accept = true)
        assertEquals(AuthSignInActivity.LOCAL_NAME, activity.text(R.id.tv_user_name))
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.btn_sign_out).visibility)
        // Two remote favourites plus one local give three; sorted, since the order they arrive in
        // is not fixed.
        waitFor("the three favourites") { activity.favouriteTitles().sorted() == listOf("Ember Road", "Sky Harbor", "Velvet Hours") }
        // A favourite that only existed remotely is stored locally, flagged favourite.
        assertTrue(io { mangas.getMangaByUrl(server.mangaUrl("ember-road")).blockingFirst() }.isFavorite)
        // only the favourites are on the server, for a second device to restore
        val remote = FirebaseFirestore.getInstance().collection("user/${AuthSignInActivity.LOCAL_UID}/favorite")
        waitFor("the local favourite uploaded") { remote.get().result!!.any { it.id == "velvet-hours" } }
        // Iron Lantern was only opened, so it is not uploaded; Sky Harbor comes back from the
        // server.
        assertEquals(listOf("ember-road", "sky-harbor", "velvet-hours"), remote.get().result!!.map { it.id }.sorted())

        // sign out asks first: cancel keeps the user, OK signs out
        activity.tap(R.id.btn_sign_out)
        // The latest AlertDialog is the sign-out question.
        var dialog = ShadowAlertDialog.getLatestAlertDialog() as AlertDialog
        assertEquals(app.getString(R.string.are_you_sure_sign_out), shadowOf(dialog).message.toString())
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        // Cancel keeps the user signed in.
        assertEquals(AuthSignInActivity.LOCAL_NAME, activity.text(R.id.tv_user_name))
        Thread.sleep(600) // a button takes one tap per half second
        activity.tap(R.id.btn_sign_out)
        dialog = ShadowAlertDialog.getLatestAlertDialog() as AlertDialog
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        // OK signs out of FirebaseAuth and puts the profile back to guest.
        assertNull(FirebaseAuth.getInstance().currentUser)
        assertTrue(activity.showsGuest())
    }

    @Test
    fun aCancelledSignInStaysSignedOut() {
        val activity = openTabs()
        activity.signIn(accept = false)
        // A cancelled sign-in shows the failure toast.
        assertEquals(app.getString(R.string.sign_in_fail), ShadowToast.getTextOfLatestToast())
        assertNull(FirebaseAuth.getInstance().currentUser)
        assertTrue(activity.showsGuest())
    }

    @Test
    fun theButtonsDoWhatTheySay() {
        val activity = openTabs()
        // Each call takes the next started intent off the queue, so every check sees only the
        // activity its own tap started.
        val started = { shadowOf(activity).nextStartedActivity }
        // The remove-ads button is hidden with the config as first loaded.
        assertEquals(View.GONE, activity.findViewById<View>(R.id.btn_remove_ads).visibility)

        activity.tap(R.id.btn_app_infor)
        assertEquals(MangaInfoActivity::class.java.name, started().component!!.className)

        activity.tap(R.id.btn_share_app)
        val chooser = started()
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        val share = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(Intent.ACTION_SEND, share.action)
        // The shared text starts with the store link built from the package name.
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT)!!.startsWith("https://play.google.com/store/apps/details?id=${app.packageName}"))

        activity.tap(R.id.btn_contact_us)
        val mail = started()
        assertEquals(Intent.ACTION_SEND, mail.action)
        assertEquals("message/rfc822", mail.type)
        // The mail goes to exactly one recipient, with the app name in its subject.
        assertEquals(listOf("feedback@mail.example"), mail.getStringArrayExtra(Intent.EXTRA_EMAIL)!!.toList())
        assertTrue(mail.getStringExtra(Intent.EXTRA_SUBJECT)!!.contains(app.getString(R.string.app_name)))

        // Each link button opens a VIEW intent whose host is checked.
        for ((button, host) in listOf(R.id.btn_privacy to "policy.example", R.id.btn_fanpage to "fanpage.example", R.id.btn_chat_admin to "m.example")) {
            activity.tap(button)
            val link = started()
            assertEquals(Intent.ACTION_VIEW, link.action)
            assertEquals(host, link.data!!.host)
        }

        activity.tap(R.id.btn_rate_us)
        val profile = activity.supportFragmentManager.findFragmentByTag("main_profile")!!
        // The rating dialog is shown through the profile's child fragment manager, so it is looked
        // up there and not in the activity.
        assertTrue(profile.childFragmentManager.findFragmentByTag("RatingDialog") is RatingDialog)
        assertTrue((profile.childFragmentManager.findFragmentByTag("RatingDialog") as RatingDialog).dialog!!.isShowing)
        // Unlike closing the main screen, rating from the profile leaves the host open.
        assertTrue(!activity.isFinishing)

        // remove ads shows only when the config says so, and opens its store page
        server.setConfig("IsShowRemoveAds", true)
        loadConfig()
        val withAds = openTabs()
        withAds.tap(R.id.btn_remove_ads)
        // The button opens the WebUrlRemoveAds link of the loaded config.
        assertEquals(Config.getInstance().WebUrlRemoveAds, shadowOf(withAds).nextStartedActivity.data.toString())
    }

    @Test
    fun appInfoShowsTheVersionAndTheConfigsNews() {
        server.setConfig("NewUpdate", "Faster library pages")
        loadConfig()
        val info = Robolectric.buildActivity(MangaInfoActivity::class.java).setup().get()
        assertEquals(app.getString(R.string.application_information), info.findViewById<Toolbar>(R.id.toolbar).title)
        // The version shown is "1.0.2".
        assertEquals("1.0.2", info.findViewById<TextView>(R.id.tv_version).text.toString())
        assertEquals("Faster library pages", info.findViewById<TextView>(R.id.tv_update).text.toString())

        // no news: the layout's own text stays; the toolbar's up button closes the screen
        server.setConfig("NewUpdate", "")
        loadConfig()
        val plain = Robolectric.buildActivity(MangaInfoActivity::class.java).setup().get()
        assertEquals(app.getString(R.string.app_info_no_update), plain.findViewById<TextView>(R.id.tv_update).text.toString())
        val toolbar = plain.findViewById<Toolbar>(R.id.toolbar)
        (0 until toolbar.childCount).map { toolbar.getChildAt(it) }.first { it is ImageButton }.performClick()
        assertTrue(plain.isFinishing)
    }
}
