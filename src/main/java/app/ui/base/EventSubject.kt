/*
 * setValue is allowed only on the main thread, so onNext sets the value directly there and posts
 * it from any other thread.
 */
package app.ui.base

import android.os.Looper
import androidx.lifecycle.MutableLiveData

/**
 * A stream of events for a lifecycle owner to observe; onNext may be called from any thread.
 */
class EventSubject<T> : MutableLiveData<T>() {
    fun onNext(value: T) {
        if (Looper.myLooper() == Looper.getMainLooper()) setValue(value) else postValue(value)
    }
}
