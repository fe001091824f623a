/*
 * Hosts a GalleryFragment in android.R.id.content, reusing an instance already registered under
 * its class-name tag, and hands the launching intent's extras to it as arguments.
 */
package com.calvevia.smangapro.ui.filemanager.gallery

import android.os.Bundle
import app.ui.base.BaseActivity
import app.ui.ext.findOrCreateFragmentByTag
import app.ui.ext.replaceFragmentInActivity

class GalleryActivity : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val fragment = findOrCreateFragmentByTag(
            GalleryFragment::class.java.name,
            GalleryFragment::class.java
        )
        fragment.apply {
            // GalleryFragment reads folder_path from these arguments.
            arguments = intent.extras
        }

        replaceFragmentInActivity(
            fragment,
            android.R.id.content
        )
    }
}
