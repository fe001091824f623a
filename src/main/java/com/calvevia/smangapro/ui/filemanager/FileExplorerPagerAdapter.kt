package com.calvevia.smangapro.ui.filemanager

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.q
import com.calvevia.smangapro.R
import obvelor.com.mangaauto.app.MainApplication

class FileExplorerPagerAdapter(fm: FragmentManager): q(fm) {
    // Page title
    override fun a(position: Int): CharSequence {
        return when (position) {
            0 -> MainApplication.appComponent.getString(R.string.library)
            else -> {
                return MainApplication.appComponent.getString(R.string.title_profile)
            }
        }
    }

    // Page fragment
    override fun c(position: Int): Fragment {
        return when (position) {
            0 -> LibraryFileFragment()
            else -> ProfileFragment2()
        }
    }

    // Page count
    override fun a(): Int {
        // With a count of 1, only position 0 is requested, so the library page is the only tab
        // shown.
        return 1
    }
}
