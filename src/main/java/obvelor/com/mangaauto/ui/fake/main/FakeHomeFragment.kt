/*
 * Hosts a two-page tab screen: onCreateView inflates the layout, then onActivityCreated fills a
 * FakePagerAdapter with the Firestore list page followed by FakeMyManga, attaches it to the
 * ViewPager, and links the TabLayout so the tab labels come from the adapter's titles. The order
 * in which pages are added matters, because the adapter assigns titles by position.
 */
package obvelor.com.mangaauto.ui.fake.main

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.viewpager.widget.ViewPager
import com.google.android.material.tabs.TabLayout
import com.calvevia.smangapro.R
import app.ui.base.BaseFragment
import obvelor.com.mangaauto.ui.fake.main.fblist.FbListFragment
import obvelor.com.mangaauto.ui.fake.main.mymanga.FakeMyManga

class FakeHomeFragment : BaseFragment() {

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // childFragmentManager nests the pages inside this fragment, so they are created and
        // destroyed along with it.
        val pagerAdapter = FakePagerAdapter(childFragmentManager, requireContext())
        val fragments = mutableListOf<Fragment>().apply {
            add(FbListFragment())
            add(FakeMyManga())
        }
        pagerAdapter.addFragments(fragments)
        val pager = requireView().findViewById<ViewPager>(R.id.pager_fake_home)
        pager.adapter = pagerAdapter
        val tab = requireView().findViewById<TabLayout>(R.id.tab_fake_home)
        // Passing true keeps the tabs in sync if the adapter's data set changes later.
        tab.setupWithViewPager(pager, true)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_fake_home, container, false)
    }
}
