/*
 * Accessors for the rate-us dialog's views. Each read calls findViewById on the fragment's view
 * again. requireView throws IllegalStateException while the fragment has no view, so read them
 * only between onCreateView and onDestroyView.
 */
package kotlinx.android.synthetic.main.dialog_rate_us

import android.view.View
import android.widget.EditText
import android.widget.RatingBar
import androidx.fragment.app.Fragment
import com.calvevia.smangapro.R

val Fragment.rbFeedback: RatingBar get() = requireView().findViewById(R.id.rbFeedback)
val Fragment.edtMessage: EditText get() = requireView().findViewById(R.id.edtMessage)
val Fragment.btnSubmit: View get() = requireView().findViewById(R.id.btnSubmit)
val Fragment.btnLater: View get() = requireView().findViewById(R.id.btnLater)
val Fragment.btnPlayStoreRate: View get() = requireView().findViewById(R.id.btnPlayStoreRate)
val Fragment.viewRatingMessage: View get() = requireView().findViewById(R.id.viewRatingMessage)
val Fragment.viewPlayStoreRating: View get() = requireView().findViewById(R.id.viewPlayStoreRating)
