/*
 * Subclasses register their Rx subscriptions with addDisposable; onCleared disposes them all
 * together, so none of them keeps delivering to a cleared view model.
 */
package app.ui.base

import androidx.lifecycle.ViewModel
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable

/**
 * The base of the app's view models: their subscriptions end when the view model is cleared; the
 * events a view observes for closing and for toasts.
 */
abstract class BaseViewModel : ViewModel() {
    private val disposables = CompositeDisposable()

    /** Asks the view to close (a dialog to dismiss itself). */
    val dismissEvent = EventSubject<Boolean>()

    /** A message, as a string resource id, for the view to show as a toast. */
    val toastResIdEvent = EventSubject<Int>()

    fun addDisposable(disposable: Disposable) {
        disposables.add(disposable)
    }

    override fun onCleared() {
        // clear disposes every current subscription but leaves the container usable for later
        // additions.
        disposables.clear()
        super.onCleared()
    }
}
