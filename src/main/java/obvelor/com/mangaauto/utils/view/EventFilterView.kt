/*
 * Draws a rounded chip whose outline, fill and text colour follow three properties. Each
 * property's setter rebuilds the background and text colour through refresh, so changing any of
 * them redraws the chip at once. toggle changes the state and only then runs its callback.
 */
package obvelor.com.mangaauto.utils.view

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.util.AttributeSet
import android.view.Gravity
import androidx.appcompat.widget.AppCompatTextView

/**
 * A checkable filter chip: outlined in [color] with text in [color] when unchecked, filled with
 * [color] with text in [selectedTextColor] when checked.
 */
class EventFilterView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : AppCompatTextView(context, attrs) {

    var color: Int = Color.GRAY
        set(value) { field = value; refresh() }

    var selectedTextColor: Int = Color.WHITE
        set(value) { field = value; refresh() }

    var isChecked: Boolean = false
        set(value) { field = value; refresh() }

    /**
     * Property initialisers set the backing fields without running the setters, so refresh is
     * called here to draw the first, unchecked state.
     */
    init {
        gravity = Gravity.CENTER
        val density = resources.displayMetrics.density
        // Padding of 12 by 6 dp turned into pixels; at density 2 that is 24 px left and right and
        // 12 px top and bottom.
        setPadding((12 * density).toInt(), (6 * density).toInt(), (12 * density).toInt(), (6 * density).toInt())
        refresh()
    }

    /** Sets the checked state, then calls [onDone]. */
    fun toggle(checked: Boolean, onDone: () -> Unit) {
        // The setter has already redrawn the chip by the time onDone runs.
        isChecked = checked
        onDone()
    }

    private fun refresh() {
        val density = resources.displayMetrics.density
        // A new drawable is built on every refresh, so nothing carries over from the previous
        // colours.
        background = GradientDrawable().apply {
            cornerRadius = 16 * density
            val chip = this@EventFilterView.color
            // The stroke width is truncated to whole pixels, so at density 0.75 it would be 0;
            // coerceAtLeast keeps a one-pixel outline.
            setStroke((1 * density).toInt().coerceAtLeast(1), chip)
            setColor(if (isChecked) chip else Color.TRANSPARENT)
        }
        setTextColor(if (isChecked) selectedTextColor else color)
    }
}
