/*
 * Serves pages from a fragment list that addFragments fills, with the page count equal to the list
 * size. Titles are fixed by position: 0 to 3 map to string resources and any other position gets
 * an empty title. This means the titles only fit if fragments are added in that order.
 */
package obvelor.com.mangaauto.ui.main.tabs

import android.content.Context
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import com.calvevia.smangapro.R

class HomeTabsAdapter(fm: FragmentManager, private val context: Context) :
    FragmentPagerAdapter(fm) {
    private val fragments: MutableList<Fragment> = mutableListOf()

    fun addFragments(listFragment: List<Fragment>) {
        fragments.addAll(listFragment)
    }


    override fun getItem(position: Int): Fragment {
        return fragments[position]
    }


    override fun getCount(): Int {
        return fragments.size

    }

    override fun getPageTitle(position: Int): CharSequence {
        return when(position) {
            0 -> context.getString(R.string.tab_top)
            1 -> context.getString(R.string.tab_popular)
            2 -> context.getString(R.string.tab_latest)
            3 -> context.getString(R.string.tab_genres)
            else -> ""
        }
    }

}
