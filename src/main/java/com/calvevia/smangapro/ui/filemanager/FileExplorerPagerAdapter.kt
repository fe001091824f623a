/*
 * Supplies the file explorer pager. Position 0 maps to the library title and LibraryFileFragment,
 * and every other position maps to the profile title and ProfileFragment2.
 */
package com.calvevia.smangapro.ui.filemanager

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import com.calvevia.smangapro.R
import obvelor.com.mangaauto.app.MainApplication

class FileExplorerPagerAdapter(fm: FragmentManager): FragmentPagerAdapter(fm) {
    // Page title
    override fun getPageTitle(position: Int): CharSequence {
        return when (position) {
            0 -> MainApplication.instance.getString(R.string.library)
            else -> {
                return MainApplication.instance.getString(R.string.title_profile)
            }
        }
    }

    // Page fragment
    override fun getItem(position: Int): Fragment {
        return when (position) {
            0 -> LibraryFileFragment()
            else -> ProfileFragment2()
        }
    }

    // Page count
    override fun getCount(): Int {
        // With a count of 1 the pager only asks for position 0, so only the library page and its
        // tab appear.
        return 1
    }
}
