/*
 * Top-level helpers shared across the UI: toasts, system service lookups, attribute getters that
 * fail on missing values, view-model lookup through AppViewModelFactory, throttled clicks, Rx
 * thread switching, and small text, map and math utilities. They keep no shared state, so each
 * call stands alone. The Rx helpers run upstream work on the io scheduler and deliver results on
 * the Android main thread. The attribute getters throw IllegalArgumentException instead of falling
 * back to a default when an index has no value.
 */
package app.ui.extensions

import android.app.NotificationManager
import android.content.Context
import android.content.SharedPreferences
import android.content.res.TypedArray
import android.graphics.drawable.Drawable
import android.net.ConnectivityManager
import android.text.StaticLayout
import android.view.View
import android.widget.Toast
import androidx.annotation.StringRes
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProviders
import com.jakewharton.rxbinding2.view.RxView
import io.reactivex.Completable
import io.reactivex.Flowable
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import obvelor.com.mangaauto.app.AppViewModelFactory
import obvelor.com.mangaauto.app.MainApplication
import java.io.BufferedReader
import java.io.FileInputStream
import java.io.FileNotFoundException
import java.io.File
import java.io.IOException
import java.io.InputStreamReader
import java.util.concurrent.TimeUnit

fun Fragment.showToastResId(@StringRes msgId: Int) {
    Toast.makeText(activity, msgId, Toast.LENGTH_LONG).show()
}

/**
 * Returns false when there is no active network at all, as well as when the active one is not
 * connected.
 */
fun isNetworkConnected(context: Context): Boolean {
    val cm = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
    val netInfo = cm.activeNetworkInfo
    return netInfo != null && netInfo.isConnected
}

/**
 * Common guard for the getters below. It throws when the attribute at index is absent, so their 0
 * and 0f defaults are only placeholders and are not returned for a missing attribute.
 */
private fun TypedArray.assertHasValue(index: Int) {
    if (!this.hasValue(index)) {
        throw IllegalArgumentException("Attribute not defined in set.")
    }
}

fun TypedArray.getDimensionOrThrow(index: Int): Float {
    assertHasValue(index)
    return this.getDimension(index, 0f)
}

fun TypedArray.getDimensionPixelSizeOrThrow(index: Int): Int {
    assertHasValue(index)
    return this.getDimensionPixelSize(index, 0)
}

/**
 * The result stays nullable because TypedArray.getDrawable is declared nullable.
 */
fun TypedArray.getDrawableOrThrow(index: Int): Drawable? {
    assertHasValue(index)
    return this.getDrawable(index)
}

fun TypedArray.getColorOrThrow(index: Int): Int {
    assertHasValue(index)
    return this.getColor(index, 0)
}

fun Fragment.showToastMessage(message: String) {
    Toast.makeText(activity, message, Toast.LENGTH_LONG).show()
}

/**
 * With shareAt true the view model is scoped to the host activity, so every fragment of that
 * activity that asks for the same class gets one shared instance. With false it belongs to this
 * fragment alone. Both paths cast the application to MainApplication, which throws
 * ClassCastException for any other application type.
 */
fun <T : ViewModel> Fragment.obtainViewModel(viewModelClass: Class<T>, shareAt: Boolean): T {
    return if (shareAt) {
        ViewModelProviders.of(
            requireActivity(), AppViewModelFactory(
                requireActivity().application as MainApplication
            )
        ).get(viewModelClass)
    } else {
        ViewModelProviders.of(
            this, AppViewModelFactory(
                requireActivity().application as MainApplication
            )
        ).get(viewModelClass)
    }
}

/**
 * The member edit() takes no arguments, so a call with a lambda resolves to this extension. apply
 * writes the changes to disk asynchronously.
 */
fun SharedPreferences.edit(action: SharedPreferences.Editor.() -> Unit) {
    val editor = this.edit()
    action(editor)
    editor.apply()
}

/**
 * Reads the file at filename and joins its lines with no separator. Any failure, including a
 * missing file, yields "", so an empty result cannot tell an absent file from an empty one.
 */
fun readFile(context: Context, filename: String): String {

    try {
        val fin = FileInputStream(File(filename))
        val inputStreamReader = InputStreamReader(fin)
        val bufferedReader = BufferedReader(inputStreamReader)
        val sb = StringBuilder()
        var line: String? = bufferedReader.readLine()
        while (line != null) {
            sb.append(line)
            line = bufferedReader.readLine()
        }
        fin.close()
        return sb.toString()
    } catch (e: FileNotFoundException) {
    } catch (e: IOException) {
    } catch (e: Exception) {
    }

    return ""
}

fun Context.getNotificationManager(): NotificationManager {
    return (getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager)
}

/**
 * Only the first click in each 500 ms window runs action. For example, taps at 0, 200 and 600 ms
 * run it at 0 and at 600.
 */
fun View.setOnClickAction(action: (View) -> Unit) {
    RxView.clicks(this)
        .throttleFirst(500, TimeUnit.MILLISECONDS)
        .subscribe {
            action(this)
        }
}

/**
 * subscribeOn moves the source onto the io pool, and observeOn delivers emissions on the main
 * thread. The two Rx variants below do the same.
 */
public fun <T> Observable<T>.observeOnMainObservable(): Observable<T> {
    return this.subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
}

public fun <T> Flowable<T>.observeOnMainFlowable(): Flowable<T> {
    return this.subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
}

public fun Completable.observeOnMainCompletable(): Completable {
    return this.subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
}

fun StaticLayout.textWidth(): Int {
    // Takes the widest line in pixels and truncates it: widths 120.7 and 98.2 give 120. A layout
    // with no lines gives 0, because max() is null.
    return (0 until lineCount).map { getLineWidth(it) }.max()?.toInt() ?: 0
}

fun <K, V> Map<K, V>.getKeyByValue(value: V): K? {
    // Scans entries in iteration order, so with duplicate values the first matching key wins.
    // Returns null when nothing matches.
    return entries.find { it.value == value }?.key
}

/**
 * Puts '\n' between lines but not after the last, so "a\nb\n" reads back as "a\nb". A missing
 * asset throws an IOException subclass, so it returns null like any other read error.
 */
fun readAssetText(context: Context, name: String): String? {
    val builder = StringBuilder()
    var inReader: BufferedReader? = null

    try {
        var line: String?
        inReader = BufferedReader(InputStreamReader(context.assets.open(name)))
        var firstLine = true
        line = inReader.readLine()
        while (line != null) {
            if (firstLine) {
                firstLine = false
            } else {
                builder.append('\n')
            }

            builder.append(line)
            line = inReader.readLine()
        }
    } catch (e: IOException) {
        return null
    } finally {
        // Errors while closing are ignored, so a successful read still returns its text.
        try {
            inReader?.close()
        } catch (e: IOException) {
        }
    }

    return builder.toString()
}

/**
 * fraction is not clamped. With start 10 and stop 20, a fraction of 0.25 gives 12.5 and a fraction
 * of 1.5 gives 25.
 */
public fun lerp(start: Float, stop: Float, fraction: Float): Float {

    val delta = stop - start
    return start + delta * fraction
}
