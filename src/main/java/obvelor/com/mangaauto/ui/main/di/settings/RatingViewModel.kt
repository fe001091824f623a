/*
 * Runs a two-step rating flow for RatingDialog. The first valid submit only picks which follow-up
 * view to show. The second saves ratings below four to Firestore, marks the prompt as not to be
 * shown again, and dismisses. The closing flag, set by the dialog, makes the finishing paths also
 * fire closeEvent so the host activity ends.
 */
package obvelor.com.mangaauto.ui.main.di.settings

import androidx.lifecycle.MutableLiveData

import com.google.android.gms.tasks.OnSuccessListener
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.firestore.FirebaseFirestore
import com.google.firebase.firestore.DocumentReference
import com.calvevia.smangapro.R

import javax.inject.Inject

import app.logging.AppLogger
import app.ui.base.BaseViewModel
import obvelor.com.mangaauto.app.AppComponent
import obvelor.com.mangaauto.data.manager.AppManager

class RatingViewModel : BaseViewModel(), AppComponent.Injectable {
	var closing = false
	/**
	 * Becomes true after the first valid submit and routes the next submit to the saving branch.
	 */
	private var feedbackSent = false

	val playStoreEvent = MutableLiveData<Boolean>()
	val ratingMessageEvent = MutableLiveData<Boolean>()
	val closeEvent = MutableLiveData<Boolean>()
	val openStoreEvent = MutableLiveData<Boolean>()

	@Inject
	lateinit var appManager: AppManager

	/**
	 * Choosing later leaves dontShowAgain unchanged.
	 */
	fun onLaterClicked() {
		dismissEvent.onNext(true)
		if (closing)
			closeEvent.value = true
	}

	fun onPlayStoreClicked() {
		appManager.dontShowAgain = true
		openStoreEvent.value = true
	}

	override fun inject(appComponent: AppComponent) {
		appComponent.inject(this)
	}

	private fun saveRating(rate: Float, feedback: String) {
		// Only low ratings are stored. For example, 3.5 is saved with its message, while 4.0 is
		// not saved at all.
		if (rate < 4) {
			val auth = FirebaseAuth.getInstance()
			val user = auth.currentUser
			// Signed-out users are recorded as anonymous.
			val email = user?.getEmail() ?: "anonymous"

			val data = HashMap<String, Any>().apply {
				put("user", email)
				put("rate", rate)
				put("feedback", feedback)
			}
			// Each rating is added as a new document with an id Firestore generates.
			FirebaseFirestore.getInstance().collection("rating")
				.add(data)
				.addOnSuccessListener(RatingSuccessListener)
		}
	}

	fun submitRating(rate: Float, message: String) {
		// Zero stars means nothing was chosen: an error toast is shown and feedbackSent stays
		// false.
		if (rate == 0f) {
			toastResIdEvent.onNext(R.string.rating_not_provided_error)
			return
		}

		// The first submit only reveals the follow-up view, the second one saves the rating
		if (!feedbackSent) {
			if (rate >= 4)
				playStoreEvent.value = true
			else
				ratingMessageEvent.value = true

			feedbackSent = true
		} else {
			appManager.dontShowAgain = true
			saveRating(rate, message)
			toastResIdEvent.onNext(R.string.string_thank_you)
			dismissEvent.onNext(true)
			if (closing)
				closeEvent.value = true
		}
	}

	/**
	 * Only logs the successful write, and the user sees nothing.
	 */
	private object RatingSuccessListener : OnSuccessListener<DocumentReference> {
		override fun onSuccess(documentReference: DocumentReference) {
			AppLogger.debug("rating success")
		}
	}

}
