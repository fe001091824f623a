/*
 * Shows the signed-in user's manga in a list, opens a chapter screen when a row is tapped, and
 * opens an add-manga screen from the floating button. onActivityCreated runs the setup in order:
 * it injects dependencies, builds the adapter, observes the view model's list, and only then asks
 * the view model to load. The observer needs the adapter to exist already, because it writes into
 * the lateinit field. Each loaded item is copied into an HTManga so that MangaListAdapter2 can
 * show it.
 */
package obvelor.com.mangaauto.ui.fake.main.mymanga

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.calvevia.smangapro.R
import app.ui.extensions.obtainViewModel
import app.ui.extensions.setOnClickAction
import com.calvevia.smangapro.R.id as ViewIds
import app.ads.AdsManager
import app.ui.base.BaseFragment
import obvelor.com.mangaauto.app.MainApplication
import obvelor.com.mangaauto.data.db.entity.HTManga
import obvelor.com.mangaauto.ui.fake.addchapter.chapter.FbChapterActivity
import obvelor.com.mangaauto.ui.fake.addmanga.AddMangaActivity
import obvelor.com.mangaauto.ui.fake.main.FakeMainViewModel
import obvelor.com.mangaauto.ui.list.MangaListAdapter2
import obvelor.com.mangaauto.ui.main.tabs.MangaListener

class FakeMyManga : BaseFragment() {
    /**
     * Assigned only in initRecyclerView. Reading it earlier throws
     * UninitializedPropertyAccessException, so the observer must be registered after that call.
     */
    private lateinit var mangaAdapter: MangaListAdapter2

    /**
     * Init RecyclerView
     */
    private fun initRecyclerView() {
        mangaAdapter = MangaListAdapter2(adsManager = AdsManager.getInstance()).apply {
            clickListener = object : MangaListener {
                override fun onMangaSelected(manga: HTManga?) {
                    val intent = Intent(requireContext(), FbChapterActivity::class.java)
                    // The tapped row's HTManga, which may be null, is passed under the key
                    // "fbManga", so FbChapterActivity receives the converted object and not the
                    // view model's original item.
                    intent.putExtra("fbManga", manga)
                    startActivity(intent)
                }
            }
        }

        // requireView() succeeds here because onActivityCreated runs after onCreateView has
        // returned the inflated layout.
        val rvData: RecyclerView = requireView().findViewById(ViewIds.rv_data)
        rvData.layoutManager = LinearLayoutManager(requireContext())
        rvData.adapter = mangaAdapter
    }

    private fun startAddMangaActivity() {
        val intent = Intent(requireContext(), AddMangaActivity::class.java)
        startActivity(intent)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        MainApplication.instance.appComponent.inject(this)

        initRecyclerView()

        val viewModel = obtainViewModel(FakeMainViewModel::class.java, true)
        // The observer is tied to the fragment's lifecycle, and a null emission is ignored, so the
        // list shown before it stays on screen.
        viewModel.getMyMangas().observe(this, Observer {
            if (it != null) {
                // Convert to HTManga
                val htMangas = mutableListOf<HTManga>()
                it.forEach { fbManga ->
                    val htManga = HTManga(0L, fbManga.title, "", fbManga.urlCover, "").apply {
                        time = fbManga.id // The time field carries the FBManga id
                        info1 = fbManga.authorName
                        info2 = fbManga.description
                        info3 = fbManga.authorId
                    }
                    htMangas.add(htManga)
                }
                // toList() hands the adapter a read-only copy, so the local mutable list is not
                // shared with it.
                mangaAdapter.setMangas(htMangas.toList())
            }
        })
        // Loading starts after observe, so the first result has a registered observer waiting for
        // it.
        viewModel.loadMyMangas()

        //Add btnAddManga Clickable
        val btnAddManga: FloatingActionButton = requireView().findViewById(ViewIds.add_manga)
        btnAddManga.setOnClickAction {
            startAddMangaActivity()
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // attachToRoot is false because the fragment manager attaches the returned view itself.
        return inflater.inflate(R.layout.fragment_list_manga_fb, container, false)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
