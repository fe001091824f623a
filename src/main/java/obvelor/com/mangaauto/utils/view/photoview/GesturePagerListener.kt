/*
 * Three no-argument callbacks, one for each horizontal third of a tapped page.
 */
package obvelor.com.mangaauto.utils.view.photoview

/**
 * Single taps on a page, by the third of its width they fall in.
 */
interface GesturePagerListener {
    fun onSingleTapLeft()

    fun onSingleTapMiddle()

    fun onSingleTapRight()
}
