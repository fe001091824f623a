/*
 * Shows a tabbed file explorer: a ViewPager filled by FileExplorerPagerAdapter, with a TabLayout
 * bound to it, followed by a read-storage permission check. onActivityCreated sets up the pager
 * first and checks the permission second. A missing permission is requested by the fragment
 * itself, so the reply arrives in onRequestPermissionsResult and is matched by requestCode 1001.
 */
package com.calvevia.smangapro.ui.filemanager

import android.content.pm.PackageManager
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.viewpager.widget.ViewPager
import com.google.android.material.tabs.TabLayout
import com.calvevia.smangapro.R
import app.ui.base.BaseFragment

class FileExplorerFragment : BaseFragment() {

    private val requestCode = 1001
    private val permissions = arrayOf(
        "android.permission.READ_EXTERNAL_STORAGE"
    )

    private fun checkStoragePermission() {
        if (ContextCompat.checkSelfPermission(requireContext(), permissions[0]) != PackageManager.PERMISSION_GRANTED) {
            requestStoragePermission()
        }
    }

    private fun setupViewPager() {
        // Pages are created through childFragmentManager, so they are nested fragments tied to
        // this fragment's lifecycle rather than the activity's.
        val adapter = FileExplorerPagerAdapter(childFragmentManager)
        requireView().findViewById<ViewPager>(R.id.pager_file_explorer)!!.adapter = adapter
        // setupWithViewPager takes the tab titles from the adapter's getPageTitle, so the tabs
        // follow the pager's page count.
        requireView().findViewById<TabLayout>(R.id.tab_file_explorer)!!.setupWithViewPager(requireView().findViewById<ViewPager>(R.id.pager_file_explorer)!!)
    }

    private fun requestStoragePermission() {
        // The fragment asks, so the answer comes back to its own onRequestPermissionsResult.
        requestPermissions(permissions, requestCode)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        setupViewPager()
        checkStoragePermission()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_file_explorer, container, false)
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>,
                                            grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Only replies for this fragment's own request code that carry exactly one result are
        // read, which matches the single permission it asks for.
        if (requestCode == this.requestCode && grantResults.size == 1) {
            val result = grantResults[0]
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
