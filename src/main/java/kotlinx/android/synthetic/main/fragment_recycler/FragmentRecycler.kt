/*
 * View accessors for a list screen: an app bar, the data RecyclerView, and two ConstraintLayout
 * placeholders, no_data_view and offline_view. Each is found again on every read.
 */
package kotlinx.android.synthetic.main.fragment_recycler

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.calvevia.smangapro.R
import com.google.android.material.appbar.AppBarLayout

val Fragment.appbar: AppBarLayout get() = requireView().findViewById(R.id.appbar)
val Fragment.no_data_view: ConstraintLayout get() = requireView().findViewById(R.id.no_data_view)
val Fragment.offline_view: ConstraintLayout get() = requireView().findViewById(R.id.offline_view)
val Fragment.rv_data: RecyclerView get() = requireView().findViewById(R.id.rv_data)
