/*
 * Lays out a bold label and its value side by side in one horizontal row; setValues replaces both
 * texts, so the same view can later show another pair.
 */
package obvelor.com.mangaauto.ui.main.chapter

import android.content.Context
import android.graphics.Typeface
import android.widget.LinearLayout
import android.widget.TextView

/**
 * One row of a manga's details on the manga screen: the label, then its value.
 */
class MangaPropertiesView(context: Context) : LinearLayout(context) {
    private val keyView = TextView(context).apply { setTypeface(typeface, Typeface.BOLD) }
    /**
     * setPadding takes pixels, so the gap before the value is 16 pixels whatever the screen
     * density.
     */
    private val valueView = TextView(context).apply { setPadding(16, 0, 0, 0) }

    init {
        orientation = HORIZONTAL
        addView(keyView)
        addView(valueView)
    }

    fun setValues(key: String, value: String) {
        keyView.text = key
        valueView.text = value
    }
}
