/*
 * Puts a new ListFileFragment into the window's content view, only the first time the activity is
 * created.
 */
package com.calvevia.smangapro.ui.filemanager

import android.os.Bundle
import app.ui.base.BaseActivity
import app.ui.ext.replaceFragmentInActivity

/**
 * The folder picker, started for result by the library page: holds ListFileFragment, which lists
 * the storage roots, stacks one fragment per opened folder and finishes with the picked folder.
 */
class ListFileActivity : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A recreated activity keeps the restored fragments and their back stack.
        if (savedInstanceState == null) {
            // android.R.id.content is the activity's root content container, so the activity needs
            // no layout of its own.
            replaceFragmentInActivity(ListFileFragment(), android.R.id.content)
        }
    }
}
