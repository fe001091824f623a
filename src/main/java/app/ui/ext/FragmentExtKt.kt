/*
 * Adds two AppCompatActivity helpers. One swaps a fragment into a container and tags it with its
 * class name. The other returns the fragment with a given tag, or a new instance.
 */
package app.ui.ext

import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment

fun AppCompatActivity.replaceFragmentInActivity(fragment: Fragment, containerId: Int) {
    supportFragmentManager.beginTransaction()
        .replace(containerId, fragment, fragment::class.java.name)
        .commit()
}

fun AppCompatActivity.findOrCreateFragmentByTag(tag: String, clazz: Class<out Fragment>): Fragment {
    return supportFragmentManager.findFragmentByTag(tag) ?: clazz.newInstance()
}
