/*
 * Test helpers that read a screen through its views: the rv_data list, whether a view is visible,
 * and each row's title, which the tests poll while loads land.
 */
package obvelor.com.mangaauto.ui.list

import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.RecyclerView
import com.calvevia.smangapro.R

fun AppCompatActivity.list(): RecyclerView = findViewById(R.id.rv_data)

fun AppCompatActivity.shown(id: Int) = findViewById<View>(id).visibility == View.VISIBLE

/** The rows of the list: a manga's title, or null for the loading row. */
fun AppCompatActivity.rows(): List<String?> = (0 until (list().adapter?.itemCount ?: 0)).map {
    // A position with no laid-out view holder, or a row without tv_manga_title, also maps to null.
    list().findViewHolderForAdapterPosition(it)?.itemView?.findViewById<TextView>(R.id.tv_manga_title)?.text?.toString()
}
