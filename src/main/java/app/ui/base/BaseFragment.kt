/*
 * Keeps one ProgressDialog per view lifetime. It is created on the first showProgress and reused
 * after that.
 */
package app.ui.base

import android.app.ProgressDialog
import androidx.fragment.app.Fragment

/**
 * The base of the app's fragments: a blocking progress indicator while work runs.
 */
abstract class BaseFragment : Fragment() {
    private var progressDialog: ProgressDialog? = null

    fun showProgress() {
        // With no attached activity there is no context for a dialog, so the call does nothing.
        val context = activity ?: return
        if (progressDialog == null) {
            progressDialog = ProgressDialog(context).apply { setCancelable(false) }
        }
        progressDialog?.show()
    }

    fun hideProgress() {
        progressDialog?.dismiss()
    }

    override fun onDestroyView() {
        hideProgress()
        // Dropping the reference means the next view builds its dialog on the activity it is
        // attached to then.
        progressDialog = null
        super.onDestroyView()
    }
}
