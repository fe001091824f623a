/*
 * A process-wide singleton whose one query lists the app's external files directories on every
 * call, so each answer reflects the volumes that are mounted at that moment.
 */
package common.foundation.app.device

import android.os.Environment
import obvelor.com.mangaauto.app.MainApplication

/**
 * Tells whether USB OTG storage is attached: a removable storage volume, other than the primary
 * one, that is mounted.
 */
class OtgManager private constructor() {
    companion object {
        private val instance = OtgManager()

        @JvmStatic
        fun getInstance(): OtgManager = instance
    }

    /**
     * Example: with internal storage and one mounted removable drive there are two entries;
     * drop(1) leaves the drive's directory, so the result is true.
     */
    fun isOtgConnected(): Boolean {
        // One app directory per mounted volume; the first is on the primary volume, null stands
        // for a volume that is not available.
        return MainApplication.instance.getExternalFilesDirs(null).drop(1).any { dir ->
            dir != null && Environment.isExternalStorageRemovable(dir) &&
                Environment.getExternalStorageState(dir) == Environment.MEDIA_MOUNTED
        }
    }
}
