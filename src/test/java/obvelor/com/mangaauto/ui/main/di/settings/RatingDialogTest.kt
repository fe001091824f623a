/*
 * Shows RatingDialog inside a bare AppCompatActivity and checks what each way out of it does:
 * refusing no stars, offering the store page after a high rating, storing a low rating with its
 * message, and "later". setUp shows the dialog with newInstance(true) and finds it by the tag
 * "RatingDialog". One test dismisses it and shows a new one with false; it then checks that the
 * host screen is not finished. Firestore is reset before each test, so the "rating" collection
 * starts empty. idle() runs posted main-looper work after every tap, so dismissals, toasts and
 * started activities exist before the asserts.
 */
package obvelor.com.mangaauto.ui.main.di.settings

import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.RatingBar
import androidx.appcompat.app.AppCompatActivity
import com.calvevia.smangapro.R
import com.google.firebase.firestore.FirebaseFirestore
import obvelor.com.mangaauto.data.manager.AppManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

/** The rate-us dialog as the main screen shows it on leaving (closing): stars required, a high rating offers the store, later. */
@RunWith(RobolectricTestRunner::class)
class RatingDialogTest {
    private val app = RuntimeEnvironment.getApplication()
    private lateinit var activity: AppCompatActivity
    private lateinit var dialog: RatingDialog

    @Before
    fun setUp() {
        // Empties Firestore's stored data so one test's ratings are not seen by the next.
        FirebaseFirestore.resetForTest()
        activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        RatingDialog.newInstance(true).showRatingDialog(activity.supportFragmentManager)
        idle()
        // The dialog is looked up by the tag it was shown with; it is only there after the looper
        // has run.
        dialog = activity.supportFragmentManager.findFragmentByTag("RatingDialog") as RatingDialog
    }

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    private fun view(id: Int): View = dialog.requireView().findViewById(id)

    /**
     * Sets the stars and taps submit; the rating must be set first, as submit reads it.
     */
    private fun submit(stars: Float) {
        (view(R.id.rbFeedback) as RatingBar).rating = stars
        view(R.id.btnSubmit).performClick()
        idle()
    }

    /**
     * The field maps of every document in "rating".
     */
    private fun ratings() = FirebaseFirestore.getInstance().collection("rating").get().result!!.map { it.data }

    @Test
    fun noStarsIsRefusedAndAHighRatingOffersTheStorePage() {
        // Zero stars is refused with a toast, and the store offer stays hidden.
        submit(0f)
        assertEquals(app.getString(R.string.rating_not_provided_error), ShadowToast.getTextOfLatestToast())
        assertEquals(View.GONE, view(R.id.viewPlayStoreRating).visibility)

        // Five stars shows the store offer, hides submit and locks the stars as an indicator.
        submit(5f)
        assertEquals(View.VISIBLE, view(R.id.viewPlayStoreRating).visibility)
        assertEquals(View.GONE, view(R.id.btnSubmit).visibility)
        assertTrue((view(R.id.rbFeedback) as RatingBar).isIndicator)

        view(R.id.btnPlayStoreRate).performClick()
        idle()
        val intent = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, intent.action)
        // The store link is a market URI built from the app's own package name.
        assertEquals(Uri.parse("market://details?id=" + app.packageName), intent.data)
        // After the store is offered, dontShowAgain is set.
        assertTrue(AppManager(app).dontShowAgain)
        assertFalse(dialog.isAdded)
        // A high rating sends the user to the store and stores nothing in Firestore.
        assertEquals(0, ratings().size)
        assertFalse(activity.isFinishing)
    }

    @Test
    fun laterClosesTheDialogAndTheScreenItWasShownForClosing() {
        view(R.id.btnLater).performClick()
        idle()
        assertFalse(dialog.isAdded)
        assertTrue(activity.isFinishing)
        // "Later" leaves dontShowAgain unset.
        assertFalse(AppManager(app).dontShowAgain)
    }

    @Test
    fun aLowRatingFromTheProfileIsStoredAndClosesTheDialogOnly() {
        // The first dialog is dismissed so the new one is the only fragment with the tag.
        dialog.dismiss()
        RatingDialog.newInstance(false).showRatingDialog(activity.supportFragmentManager)
        idle()
        dialog = activity.supportFragmentManager.findFragmentByTag("RatingDialog") as RatingDialog
        // This first submit with two stars stores nothing, since only one document ("Slow") is
        // found below; the message is typed and submitted after it.
        submit(2f)
        (view(R.id.edtMessage) as EditText).setText("Slow")
        view(R.id.btnSubmit).performClick()
        idle()
        assertEquals(listOf("Slow"), ratings().map { it["feedback"] })
        assertFalse(dialog.isAdded)
        // With false, the dialog closes but the host screen stays open.
        assertFalse(activity.isFinishing)
    }
}
