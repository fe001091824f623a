/*
 * Sends every touch on the image through one GestureDetector, and only a confirmed single tap
 * leads to a callback. Which callback runs depends on the tap's x position against the view's
 * width at that moment. The listener can be set or cleared at any time, and while it is null taps
 * are not consumed.
 */
package obvelor.com.mangaauto.utils.view.photoview

import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import android.view.GestureDetector
import android.view.MotionEvent
import androidx.appcompat.widget.AppCompatImageView

/**
 * The image of a page. A single tap goes to the GesturePagerListener by the third of the view's
 * width it falls in; drags are left to the pager or list around it.
 */
class PhotoView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    AppCompatImageView(context, attrs) {

    private var gesturePagerListener: GesturePagerListener? = null

    private val detector = GestureDetector(context, object : GestureDetector.SimpleOnGestureListener() {
        // Returning true for the down event makes the detector, and through onTouchEvent the
        // framework, keep sending the rest of the gesture; without it no tap could ever be
        // confirmed.
        override fun onDown(e: MotionEvent): Boolean = true

        // Fires only after the double-tap timeout passes with no second tap, so it comes a little
        // after the finger lifts.
        override fun onSingleTapConfirmed(e: MotionEvent): Boolean {
            val listener = gesturePagerListener ?: return false
            when {
                // With width 900, a tap with x below 300 is left, above 600 is right, and 300 to
                // 600 inclusive is middle.
                e.x < width / 3f -> listener.onSingleTapLeft()
                e.x > width * 2 / 3f -> listener.onSingleTapRight()
                else -> listener.onSingleTapMiddle()
            }
            return true
        }
    })

    fun setGesturePagerListener(listener: GesturePagerListener?) {
        gesturePagerListener = listener
    }

    /**
     * The detector's result is returned unchanged, so the framework's further delivery follows it.
     */
    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(event: MotionEvent): Boolean = detector.onTouchEvent(event)
}
