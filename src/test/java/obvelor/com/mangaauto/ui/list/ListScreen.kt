package obvelor.com.mangaauto.ui.list

import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.RecyclerView
import com.calvevia.smangapro.R
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/** Runs the main looper until cond holds (the scraper works on Schedulers.io), at most 10 s. */
fun waitUntil(what: String, cond: () -> Boolean) {
    val end = System.currentTimeMillis() + 10_000
    while (!cond()) {
        check(System.currentTimeMillis() < end) { "timed out waiting for $what" }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
        Thread.sleep(10)
    }
}

fun AppCompatActivity.list(): RecyclerView = findViewById(R.id.rv_data)

fun AppCompatActivity.shown(id: Int) = findViewById<View>(id).visibility == View.VISIBLE

/** The rows of the list: a manga's title, or null for the loading row. */
fun AppCompatActivity.rows(): List<String?> = (0 until (list().adapter?.itemCount ?: 0)).map {
    list().findViewHolderForAdapterPosition(it)?.itemView?.findViewById<TextView>(R.id.tv_manga_title)?.text?.toString()
}
