/*
 * Builds the home screen by creating four fragments in a fixed order and giving them to a
 * HomeTabsAdapter backed by childFragmentManager. The adapter goes on the pager, and the tab
 * layout takes its tabs and titles from that pager.
 */
package obvelor.com.mangaauto.ui.main.tabs

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.viewpager.widget.ViewPager
import com.google.android.material.tabs.TabLayout
import com.calvevia.smangapro.R
import app.ui.base.BaseFragment
import com.calvevia.smangapro.R.id as ViewIds
import app.ui.extensions.obtainViewModel
import obvelor.com.mangaauto.ui.main.home.popular.PopularMangaFragment
import obvelor.com.mangaauto.ui.main.di.detail.GenreListFragment
import obvelor.com.mangaauto.ui.main.di.library.RankingFragment
import obvelor.com.mangaauto.ui.main.di.reader.PopularFragment

class HomeTabsFragment : BaseFragment() {
    private lateinit var fragments: MutableList<Fragment>

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        val viewModel = obtainViewModel(HomeTabsInjector::class.java, shareAt = false)
        val adapter = HomeTabsAdapter(childFragmentManager, requireContext())
        // The order matters, because HomeTabsAdapter picks titles by index: 0 is top, 1 popular, 2
        // latest and 3 genres.
        fragments = mutableListOf()
        fragments.add(RankingFragment())
        fragments.add(PopularMangaFragment())
        fragments.add(PopularFragment())
        fragments.add(GenreListFragment())
        adapter.addFragments(fragments)
        val pager = requireView().findViewById<ViewPager>(ViewIds.pager_home)
        pager.adapter = adapter
        // With four pages, a limit of 3 on each side keeps every page's fragment alive from any
        // position, so switching tabs never recreates them.
        pager.offscreenPageLimit = 3
        val tabLayout = requireView().findViewById<TabLayout>(ViewIds.tab_home)
        // Passing true makes the tabs rebuild whenever the pager's adapter data changes.
        tabLayout.setupWithViewPager(pager, true)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_home, container, false)
    }
}
