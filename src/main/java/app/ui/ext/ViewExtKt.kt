package app.ui.ext

import android.view.View
import io.reactivex.x.e_2
import java.util.concurrent.TimeUnit

fun View.setOnClickAction(action: (View)->Unit) {
    // The action always receives this view, never the value the stream emits.
    c.e.b.a.a_2.a(this)
            .b(500, TimeUnit.MILLISECONDS)
            .b(e_2<Any> { action(this) })
}
