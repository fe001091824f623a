/*
 * Stores a launch counter and two dialog flags in a private SharedPreferences file. Each property
 * reads or writes its key directly on every access, so nothing is held in memory between calls.
 */
package obvelor.com.mangaauto.data.manager

import android.content.Context
import android.content.SharedPreferences
import app.ui.extensions.edit

class AppManager(private val context: Context) {

    /**
     * Looked up again on every access instead of being cached.
     */
    private val sharedPref: SharedPreferences
        get() = context.getSharedPreferences("HTManga_AppManager", Context.MODE_PRIVATE)

    var launchCount: Int
        get() = sharedPref.getInt("launch_count", 0)
        set(value) {
            sharedPref.edit { putInt("launch_count", value) }
        }

    /**
     * Reads the stored count, which is 0 when the key is absent, and writes it back plus one, so
     * the first call stores 1.
     */
    fun incrementLaunchCount() {
        launchCount = launchCount + 1
    }

    var isShowedAdultDialog: Boolean
        get() = sharedPref.getBoolean("showed_adult_dialog", false)
        set(value) {
            sharedPref.edit { putBoolean("showed_adult_dialog", value) }
        }

    var dontShowAgain: Boolean
        get() = sharedPref.getBoolean("dont_show_again", false)
        set(value) {
            sharedPref.edit { putBoolean("dont_show_again", value) }
        }
}
