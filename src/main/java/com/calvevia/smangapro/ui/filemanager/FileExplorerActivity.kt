/*
 * Shows the file explorer fragment in the activity's content view. It reuses an existing fragment
 * under its class-name tag, the same tag replaceFragmentInActivity gives it.
 */
package com.calvevia.smangapro.ui.filemanager

import android.os.Bundle
import app.ui.base.BaseActivity
import app.ui.ext.findOrCreateFragmentByTag
import app.ui.ext.replaceFragmentInActivity

class FileExplorerActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        replaceFragmentInActivity(
                findOrCreateFragmentByTag(FileExplorerFragment::class.java.name, FileExplorerFragment::class.java),
                android.R.id.content)
    }
}
