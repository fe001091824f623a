package com.calvevia.smangapro.ui.filemanager

import android.view.View
import androidx.fragment.app.Fragment

/**
 * Fragment.requireView() for the fragment library in the build (1.0.0, which lacks it); the
 * member of fragment 1.1 and later takes precedence over this.
 */
internal fun Fragment.requireView(): View =
    view ?: throw IllegalStateException("Fragment $this has no view")
