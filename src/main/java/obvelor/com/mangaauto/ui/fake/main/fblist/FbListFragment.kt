/*
 * Shows every manga in the Firestore collection as a list with ads. onActivityCreated injects
 * dependencies, builds the list, observes the all-mangas, loading and error streams of
 * FakeMainViewModel, and then starts loadAllMangas. Each FBManga is repacked into an HTManga so
 * that MangaListAdapter2 can display it, and tapping an item opens FbChapterActivity with that
 * HTManga. The RecyclerView shows the HtMoPubAdapter wrapper around the list adapter, and the ad
 * objects are destroyed in onDestroy.
 */
package obvelor.com.mangaauto.ui.fake.main.fblist

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.Toast
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.facebook.ads.AdView
import com.facebook.ads.InterstitialAd
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.calvevia.smangapro.R
import app.ui.extensions.obtainViewModel
import app.ads.AdsManager
import app.ads.HtMoPubAdapter
import app.ui.base.BaseFragment
import obvelor.com.mangaauto.app.MainApplication
import obvelor.com.mangaauto.data.db.entity.HTManga
import obvelor.com.mangaauto.ui.fake.addchapter.chapter.FbChapterActivity
import obvelor.com.mangaauto.ui.fake.main.FakeMainViewModel
import obvelor.com.mangaauto.ui.list.MangaListAdapter2
import obvelor.com.mangaauto.ui.main.tabs.MangaListener

class FbListFragment : BaseFragment() {

    private lateinit var mangaAdapter: MangaListAdapter2
    private var adContainer: LinearLayout? = null
    private var moPubAdapter: HtMoPubAdapter? = null
    private var interstitialAd: InterstitialAd? = null
    private var adView: AdView? = null

    /**
     * Needs the inflated view and must run before the observers below, since they call the
     * lateinit mangaAdapter.
     */
    private fun setupList() {
        mangaAdapter = MangaListAdapter2(adsManager = AdsManager.getInstance())
        mangaAdapter.clickListener = object : MangaListener {
            override fun onMangaSelected(manga: HTManga) {
                val intent = Intent(requireContext(), FbChapterActivity::class.java)
                // The chapter screen receives the tapped item under the key "fbManga", including
                // the Firestore fields carried in time and info1 to info3.
                intent.putExtra("fbManga", manga)
                startActivity(intent)
            }
        }

        val rvList = requireView().findViewById<RecyclerView>(R.id.rv_data)
        rvList.layoutManager = LinearLayoutManager(requireContext())

        moPubAdapter = HtMoPubAdapter(requireActivity(), mangaAdapter)
        // The RecyclerView gets the wrapper's adapter, but list contents are still updated through
        // mangaAdapter.setMangas.
        rvList.adapter = moPubAdapter!!.getAdapter()
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        MainApplication.instance.appComponent.inject(this)
        setupList()
        val viewModel = obtainViewModel(FakeMainViewModel::class.java, true)
        viewModel.getAllMangas().observe(this, Observer {
            it?.let { list ->
                // Firestore entries are shown through the regular manga list item
                val htList = list.map { fb ->
                    val manga = HTManga(0, fb.title, "", fb.urlCover, "")
                    // FBManga fields that have no constructor slot travel in these properties:
                    // time holds the document id, and info1 to info3 hold the author name, the
                    // description and the author id.
                    manga.time = fb.id
                    manga.info1 = fb.authorName
                    manga.info2 = fb.description
                    manga.info3 = fb.authorId
                    manga
                }
                // Each emission replaces the whole list shown.
                mangaAdapter.setMangas(htList.toMutableList())
            }
        })
        viewModel.getLoading().observe(this, Observer {
            it?.let { loading ->
                if (loading) {
                    showProgress()
                } else {
                    hideProgress()
                }
            }
        })
        viewModel.getErrorMessage().observe(this, Observer {
            it?.let { message ->
                Toast.makeText(requireContext(), message, Toast.LENGTH_LONG).show()
            }
        })
        // The load starts only after all three observers are registered, and it runs again each
        // time onActivityCreated runs.
        viewModel.loadAllMangas()

        // Shows the add-manga button, which is part of this page's layout.
        requireView().findViewById<FloatingActionButton>(R.id.add_manga).show()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_list_manga_fb, container, false)
    }

    override fun onDestroy() {
        // The container is detached from any parent before the ad objects are destroyed, and the
        // cast assumes that parent is a ViewGroup.
        adContainer?.let {
            if (it.parent != null) {
                (it.parent as ViewGroup).removeView(it)
            }
        }
        moPubAdapter?.destroy()
        interstitialAd?.destroy()
        adView?.destroy()
        super.onDestroy()
    }
}
