/*
 * Stateless helpers for screen measurement: one asks the window service for the display size, the
 * other scales dp by the system density.
 */
package obvelor.com.mangaauto.utils.view

import android.content.Context
import android.content.res.Resources
import android.graphics.Point
import android.view.WindowManager
import kotlin.math.roundToInt

object ViewUtils {
    /** The display's size in pixels. */
    fun getScreenSize(context: Context): Point {
        val size = Point()
        (context.getSystemService(Context.WINDOW_SERVICE) as WindowManager).defaultDisplay.getSize(size)
        return size
    }

    /**
     * Resources.getSystem() means no Context is needed; 10 dp at density 2.625 is 26.25, rounded
     * to 26.
     */
    fun dpToPx(dp: Int): Int = (dp * Resources.getSystem().displayMetrics.density).roundToInt()
}
