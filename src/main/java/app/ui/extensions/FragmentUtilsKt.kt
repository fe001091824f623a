/*
 * Helpers that wrap FragmentManager and ViewModelProviders calls for an AppCompatActivity. They
 * replace fragments, find or create them, and add them or toggle their visibility, and there is
 * also a short toast and an activity-scoped view-model lookup. Each transaction helper begins and
 * commits its own transaction with commit(), which only schedules the change, so it takes effect
 * when the main thread processes it. Like any commit(), calling one after the activity has saved
 * its state throws IllegalStateException.
 */
package app.ui.extensions

import android.widget.Toast
import androidx.annotation.IdRes
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentTransaction
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProviders
import com.calvevia.smangapro.R
import obvelor.com.mangaauto.app.AppViewModelFactory
import obvelor.com.mangaauto.app.MainApplication

fun AppCompatActivity.replaceFragmentInActivity(fragment: Fragment, @IdRes frameId: Int) {
    val transaction = supportFragmentManager.beginTransaction()
    // The tag is the fragment's class name, so findFragmentByTag can later find it under that
    // name.
    transaction.replace(frameId, fragment, fragment.javaClass.name)
    transaction.commit()
}

fun AppCompatActivity.showToast(msg: String) {
    Toast.makeText(this, msg, Toast.LENGTH_SHORT).show()
}

/**
 * Uses the same factory type and activity scope as the fragment helper with shareAt true, so both
 * return one instance per class.
 */
fun <T : ViewModel> AppCompatActivity.obtainViewModel(viewModelClass: Class<T>) =
    ViewModelProviders.of(
        this, AppViewModelFactory(this.application as MainApplication)
    ).get(viewModelClass)

fun AppCompatActivity.findOrCreateViewFragment(id: Int, clazz: Class<out Fragment>): Fragment {
    // A fragment that is found is returned as it is. Otherwise a new, unattached instance is built
    // through its public no-argument constructor, and the caller still has to add it.
    return supportFragmentManager.findFragmentById(id) ?: clazz.newInstance()
}

fun AppCompatActivity.findOrCreateFragmentByTag(
    tag: String,
    clazz: Class<out Fragment>
): Fragment {
    // Same lookup as above but by tag, with the same fallback to a new, unattached instance.
    return supportFragmentManager.findFragmentByTag(tag) ?: clazz.newInstance()
}

fun AppCompatActivity.addAndShowFragment(
    fragment: Fragment,
    @IdRes frameId: Int,
    tag: String,
    isShow: Boolean
) {
    // only add fragment if it's not added
    if (fragment.isAdded) {
        // An already-added fragment only changes visibility, with fade animations.
        val transaction: FragmentTransaction = supportFragmentManager.beginTransaction()
        transaction.setCustomAnimations(
            R.animator.fragment_animation_fade_in,
            R.animator.fragment_animation_fade_out
        )

        if (isShow) {
            transaction.show(fragment)
        } else {
            transaction.hide(fragment)
        }
        transaction.commit()
    } else {
        // The first add has no custom animation. Hiding right after the add keeps the fragment
        // attached but invisible, so a later call through the first branch can show it.
        val transaction: FragmentTransaction = supportFragmentManager.beginTransaction()
        transaction.add(frameId, fragment, tag)
        if (isShow) {
            transaction.show(fragment)
        } else {
            transaction.hide(fragment)
        }
        transaction.commit()
    }
}
