/*
 * Turns a view's clicks into an Rx stream that passes only the first click in each 500 ms window
 * to the action.
 */
package app.ui.ext

import android.view.View
import com.jakewharton.rxbinding2.view.RxView
import io.reactivex.functions.Consumer
import java.util.concurrent.TimeUnit

fun View.setOnClickAction(action: (View)->Unit) {
    RxView.clicks(this)
            .throttleFirst(500, TimeUnit.MILLISECONDS)
            .subscribe(Consumer<Any> { action(this) })
}
