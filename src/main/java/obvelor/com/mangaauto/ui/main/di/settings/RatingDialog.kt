/*
 * Shows a star-rating dialog that passes its button clicks to RatingViewModel and reacts to the
 * model's events. Those events reveal a follow-up view, dismiss the dialog, finish the host
 * activity or open the store listing. Factory.newInstance stores the is_closing flag in the
 * arguments. onActivityCreated copies that flag into the view model's closing field, which decides
 * whether finishing the dialog also finishes the activity.
 */
package obvelor.com.mangaauto.ui.main.di.settings

import android.content.ActivityNotFoundException
import android.content.Intent
import android.graphics.PorterDuff
import android.graphics.drawable.LayerDrawable
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.Observer

import com.calvevia.smangapro.R

import app.ui.extensions.obtainViewModel
import app.ui.extensions.showToastResId
import app.ui.base.BaseDialogFragment

import kotlinx.android.synthetic.main.dialog_rate_us.*

class RatingDialog : BaseDialogFragment() {
	// Assigned only at the end of onActivityCreated; the click listeners set up earlier read it
	// when clicked, not when registered.
	private lateinit var viewModel: RatingViewModel

	private fun closeDialog() {
		dismiss()
	}

	private fun finishActivity() {
		activity?.finish()
	}

	override fun onActivityCreated(savedInstanceState: Bundle?) {
		super.onActivityCreated(savedInstanceState)

		// Both follow-up views start hidden, and a submit reveals one of them later.
		hideRatingViews()

		btnSubmit.setOnClickListener {
			val rate = rbFeedback.rating
			val message = edtMessage.text.toString()
			viewModel.submitRating(rate, message)
		}

		btnLater.setOnClickListener { viewModel.onLaterClicked() }

		btnPlayStoreRate.setOnClickListener { viewModel.onPlayStoreClicked() }

		val vm = obtainViewModel(RatingViewModel::class.java, false)
		// If there are no arguments, closing stays false, so dismissing the dialog never finishes
		// the activity.
		vm.closing = arguments?.getBoolean("is_closing", false) ?: false

		// Fires on the first submit with four or more stars.
		vm.playStoreEvent.observe(this, Observer {
			showPlayStoreRating()
		})

		// Fires on the first submit with fewer than four stars, so the user can add a written
		// message.
		vm.ratingMessageEvent.observe(this, Observer {
			showRatingMessage()
		})

		vm.dismissEvent.observe(this, Observer {
			closeDialog()
		})

		vm.closeEvent.observe(this, Observer {
			finishActivity()
		})

		// The store-click handler sets the model's dontShowAgain before this event fires.
		vm.openStoreEvent.observe(this, Observer {
			openMarket()
			closeDialog()
		})

		// A null value carries no string resource, so no toast is shown.
		vm.toastResIdEvent.observe(this, Observer { resId ->
			if (resId != null)
				showToastResId(resId)
		})

		viewModel = vm
	}

	private fun openMarket() {
		try {
			// The market scheme opens the listing in an installed store app, built from this app's
			// own package name.
			startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=${context?.packageName}")))
		} catch (e: ActivityNotFoundException) {
			// No store app can handle the market link, open the store's web page instead
			startActivity(
				Intent(
					Intent.ACTION_VIEW,
					Uri.parse("https://play.google.com/store/apps/details?id=${context?.packageName}")
				)
			)
		}

	}

	override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
		inflater.inflate(R.layout.dialog_rate_us, container, false)

	override fun onDestroyView() {
		super.onDestroyView()
	}

	private fun showRatingMessage() {
		viewRatingMessage.visibility = View.VISIBLE
	}

	private fun showPlayStoreRating() {
		viewPlayStoreRating.visibility = View.VISIBLE
		btnSubmit.visibility = View.GONE
		// The submit button is hidden and the stars are locked, so from here the user can only
		// rate in the store or choose later.
		rbFeedback.setIsIndicator(true)
	}

	private fun hideRatingViews() {
		viewRatingMessage.visibility = View.GONE
		viewPlayStoreRating.visibility = View.GONE

		context?.apply {
			// A RatingBar's progress drawable has three layers: background, secondary progress and
			// progress. Layer 2 (filled stars) gets the accent colour, and the empty and partly
			// filled layers get the translucent white.
			val stars = rbFeedback.progressDrawable as LayerDrawable
			stars.getDrawable(2).setColorFilter(ContextCompat.getColor(this, R.color.colorAccent), PorterDuff.Mode.SRC_ATOP)
			stars.getDrawable(0).setColorFilter(ContextCompat.getColor(this, R.color.white_transparent), PorterDuff.Mode.SRC_ATOP)
			stars.getDrawable(1).setColorFilter(ContextCompat.getColor(this, R.color.white_transparent), PorterDuff.Mode.SRC_ATOP)
		}
	}

	fun showRatingDialog(fragmentManager: FragmentManager) {
		show(fragmentManager, "RatingDialog")
	}

	companion object Factory {

		/**
		 * Use this instead of the constructor so the closing flag survives in the arguments when
		 * the fragment is recreated.
		 */
		fun newInstance(isClosing: Boolean): RatingDialog {
			val ratingDialog = RatingDialog()
			val args = Bundle().apply {
				putBoolean("is_closing", isClosing)
			}
			ratingDialog.arguments = args
			return ratingDialog

		}
	}

}
