/*
 * Gives a ViewPager a list of fragments through FragmentPagerAdapter. The page count is whatever
 * addFragments supplied, and titles are chosen by position alone.
 */
package obvelor.com.mangaauto.ui.main.home

import android.content.Context
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import com.calvevia.smangapro.R

class HomePagerAdapter(manager: FragmentManager, private val mContext: Context):
    FragmentPagerAdapter(manager) {

    private val fragments = mutableListOf<Fragment>()

    /**
     * Appends, so calling it twice duplicates pages; fill the list before the adapter is set on a
     * ViewPager.
     */
    fun addFragments(listFragment: List<Fragment>) {
        fragments.addAll(listFragment)
    }

    override fun getItem(position: Int): Fragment {
        return fragments[position]
    }

    override fun getCount(): Int {
        return fragments.size
    }

    /**
     * Titles depend only on position, so position 2 shows the download title even if a different
     * fragment sits there; positions past 2 get an empty title.
     */
    override fun getPageTitle(position: Int): CharSequence? {
        return when (position) {
            0 -> mContext.getString(R.string.tab_recent)
            1 -> mContext.getString(R.string.tab_favorite)
            2 -> mContext.getString(R.string.tab_download)
            else -> ""
        }
    }
}
