/*
 * Builds the home screen's tabbed pager. It inflates the layout, creates two or three
 * MangaListFragment pages, hands them to a HomePagerAdapter and binds the TabLayout to the
 * ViewPager. The third page is added only when downloads are enabled in Config. Tab titles come
 * from the adapter by position, so the page order here must match the adapter's title order.
 */
package obvelor.com.mangaauto.ui.main.home

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.viewpager.widget.ViewPager
import com.google.android.material.tabs.TabLayout
import com.calvevia.smangapro.R
import app.ui.extensions.obtainViewModel
import com.calvevia.smangapro.R.id as ViewIds
import app.ui.base.BaseFragment
import obvelor.com.mangaauto.data.db.entity.Config
import obvelor.com.mangaauto.ui.main.di.download.MangaListFragment
import obvelor.com.mangaauto.ui.main.tabs.HomeTabsInjector

class HomeFragment : BaseFragment() {

    private lateinit var listFragment: MutableList<Fragment>

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_home, container, false)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        val viewModel = obtainViewModel(HomeTabsInjector::class.java, false)
        // The child fragment manager makes this fragment the owner of the pages.
        val adapter = HomePagerAdapter(childFragmentManager, requireContext())

        // A new list is built each time this runs, and the adapter gets only this list.
        listFragment = ArrayList()

        // Page modes: 1 recent, 2 favourites, 3 downloads
        listFragment.add(MangaListFragment.newInstance(1))
        listFragment.add(MangaListFragment.newInstance(2))
        // When downloads are off, only positions 0 and 1 exist, so the download title at position
        // 2 is never asked for.
        if (Config.getInstance().DownloadEnable)
            listFragment.add(MangaListFragment.newInstance(3))

        adapter.addFragments(listFragment)

        val viewPager: ViewPager = requireView().findViewById(ViewIds.pager_home)
        viewPager.adapter = adapter
        // There are at most three pages, so a limit of 3 keeps every page alive while the user
        // swipes between them.
        viewPager.offscreenPageLimit = 3
        val tabLayout: TabLayout = requireView().findViewById(ViewIds.tab_home)
        // With auto refresh set to true, the tabs are rebuilt when the adapter's data changes, and
        // each tab takes its title from getPageTitle.
        tabLayout.setupWithViewPager(viewPager, true)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
