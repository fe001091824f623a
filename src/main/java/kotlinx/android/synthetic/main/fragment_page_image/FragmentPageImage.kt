/*
 * Accessors for the reader page's views: the chapter title, a ViewPager and a RecyclerView for
 * images, the page seek bar, progress text, the four over-scroll views, and the top and bottom
 * action bars. Every read runs requireView().findViewById again, so code that uses a view often
 * can keep it in a local. Reading any of them before the view exists or after it is destroyed
 * throws IllegalStateException.
 */
package kotlinx.android.synthetic.main.fragment_page_image

import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.SeekBar
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.calvevia.smangapro.R

val Fragment.tv_chapter_title: TextView get() = requireView().findViewById(R.id.tv_chapter_title)
val Fragment.pager_image: ViewPager get() = requireView().findViewById(R.id.pager_image)
val Fragment.seekbar_page: SeekBar get() = requireView().findViewById(R.id.seekbar_page)
val Fragment.tv_progress: TextView get() = requireView().findViewById(R.id.tv_progress)
val Fragment.btn_back: View get() = requireView().findViewById(R.id.btn_back)
val Fragment.cb_webtoon: CheckBox get() = requireView().findViewById(R.id.cb_webtoon)
val Fragment.rv_image: RecyclerView get() = requireView().findViewById(R.id.rv_image)
val Fragment.over_scroll_left: View get() = requireView().findViewById(R.id.over_scroll_left)
val Fragment.over_scroll_right: View get() = requireView().findViewById(R.id.over_scroll_right)
val Fragment.over_scroll_top: View get() = requireView().findViewById(R.id.over_scroll_top)
val Fragment.over_scroll_bottom: View get() = requireView().findViewById(R.id.over_scroll_bottom)
val Fragment.view_top_actionbar: View get() = requireView().findViewById(R.id.view_top_actionbar)
val Fragment.view_bottom_actionbar: View get() = requireView().findViewById(R.id.view_bottom_actionbar)
val Fragment.btn_remove_ads: View get() = requireView().findViewById(R.id.btn_remove_ads)
/**
 * Typed as ViewGroup so ad views can be added into it; a view of another type at this id fails the
 * cast when read.
 */
val Fragment.adView: ViewGroup get() = requireView().findViewById(R.id.adView)
