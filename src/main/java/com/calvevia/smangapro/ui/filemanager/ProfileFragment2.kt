/*
 * Inflates the profile layout as its view and adds no behavior of its own; onDestroyView only
 * defers to BaseFragment.
 */
package com.calvevia.smangapro.ui.filemanager

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import app.ui.base.BaseFragment
import com.calvevia.smangapro.R

class ProfileFragment2 : BaseFragment() {

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.fragment_profile, container, false)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
