/*
 * Supplies a fixed list of page fragments to a ViewPager. The caller fills the list with
 * addFragments before attaching the adapter, and getItem and getCount both read from it.
 * getPageTitle names positions 0 and 1 from string resources and returns an empty title for any
 * later page.
 */
package obvelor.com.mangaauto.ui.fake.main

import android.content.Context
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import com.calvevia.smangapro.R

class FakePagerAdapter(fm: FragmentManager, private val mContext: Context) : FragmentPagerAdapter(fm) {

    private val fragments = mutableListOf<Fragment>()

    fun addFragments(listFragment: List<Fragment>) {
        fragments.addAll(listFragment)
    }

    /**
     * An index outside the list throws, so getCount must match what was added.
     */
    override fun getItem(position: Int): Fragment = fragments[position]

    override fun getCount(): Int = fragments.size

    override fun getPageTitle(position: Int): CharSequence? {
        return when (position) {
            0 -> mContext.getString(R.string.title_library)
            1 -> mContext.getString(R.string.tab_my_manga)
            else -> ""
        }
    }
}
