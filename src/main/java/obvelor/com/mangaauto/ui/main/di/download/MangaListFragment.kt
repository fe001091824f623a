/*
 * Shows one manga list, picked by type, in a RecyclerView whose adapter is wrapped by
 * HtMoPubAdapter. In onActivityCreated the views are set up first, then the view model is
 * obtained, its mangas LiveData is observed, and the load method matching type is started. Each
 * emission either shows the empty view or hands the list to MangaListAdapter. A plain click opens
 * ChapterActivity. A click with a view removes a favorite at once, or opens a one-item popup that
 * asks the view model to drop a recent entry or delete downloads. The active load stream can then
 * emit the changed list to the same observer.
 */
package obvelor.com.mangaauto.ui.main.di.download

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.PopupMenu
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import com.calvevia.smangapro.R
import app.ui.extensions.obtainViewModel
import kotlinx.android.synthetic.main.fragment_recycler.*
import app.ads.HtMoPubAdapter
import app.ui.base.BaseFragment
import timber.log.Timber
import obvelor.com.mangaauto.data.db.entity.HTManga
import obvelor.com.mangaauto.ui.main.chapter.ChapterActivity
import obvelor.com.mangaauto.ui.main.home.MangaClickListener
import obvelor.com.mangaauto.ui.main.home.MangaListAdapter

class MangaListFragment : BaseFragment() {
    private lateinit var viewModel: MangaListViewModel

    private lateinit var adapter: MangaListAdapter

    lateinit var htMoPubRvAdapter: HtMoPubAdapter

    // 1 = recent, 2 = favorite, 3 = downloaded
    var type = 1

    companion object Factory {
        fun newInstance(type: Int): MangaListFragment {
            val fragment = MangaListFragment()
            fragment.type = type
            return fragment
        }
    }

    private fun setupRecyclerView() {
        appbar.visibility = View.GONE
        no_data_view.visibility = View.GONE
        rv_data.visibility = View.VISIBLE
        offline_view.visibility = View.GONE
        adapter = MangaListAdapter(type)
        adapter.listener = object : MangaClickListener {
            override fun onMangaClickWithView(manga: HTManga?, view: View?) {
                if (manga != null) {
                    // A type other than 1, 2 or 3 makes a click with a view do nothing.
                    when (type) {
                        1 ->
                            showRecentMenu(manga, view)
                        2 ->
                            removeFavorite(manga)
                        3 ->
                            showDownloadedMenu(manga, view)
                    }
                }
            }
            override fun onMangaClick(manga: HTManga?) {
                if (manga != null) {
                    Timber.d(manga.title)
                    val intent =
                            Intent(requireContext(), ChapterActivity::class.java)
                    // The whole HTManga goes into the intent under the key "manga", so
                    // ChapterActivity has to read it back with that key.
                    intent.putExtra("manga", manga)
                    startActivity(intent)
                }
            }

        }
        htMoPubRvAdapter = HtMoPubAdapter(requireActivity(), adapter)
        rv_data.layoutManager = LinearLayoutManager(rv_data.context)
        rv_data.adapter = htMoPubRvAdapter.getAdapter()
    }


    override fun onActivityCreated(savedInstanceState: Bundle?) {
        // This call comes before the observer is registered, because the observer touches the
        // lateinit adapter and would throw if it were not yet set.
        setupRecyclerView()
        super.onActivityCreated(savedInstanceState)
        viewModel = obtainViewModel(MangaListViewModel::class.java, false)
        // A null value is ignored. An empty list, for example 0 mangas, hides the list and shows
        // no_data_view. A list of 3 mangas shows the list and passes a mutable copy to the
        // adapter.
        viewModel.mangas.observe(this, Observer { mangas ->
            Timber.d("listFavoriteManga + $type")
            if (mangas != null) {
                if (mangas.size == 0) {
                    no_data_view.visibility = View.VISIBLE
                    rv_data.visibility = View.GONE
                } else {
                    no_data_view.visibility = View.GONE
                    rv_data.visibility = View.VISIBLE
                    adapter.updateMangas(mangas.toMutableList(), false)
                }
            }
        })
        // Each time this runs, it adds one more subscription in the view model, which feeds the
        // same mangas LiveData.
        when (type) {
            1 -> viewModel.loadRecent()
            2 -> viewModel.loadFavorites()
            3 -> viewModel.loadDownloadedChapters()
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_recycler, container, false)
    }

    override fun onDestroyView() {
        // The ad wrapper is released before the base class tears down the view.
        htMoPubRvAdapter.destroy()
        super.onDestroyView()
    }

    private fun showRecentMenu(manga: HTManga, view: View?) {
        if (view != null) {
            val popupMenu = PopupMenu(requireContext(), view)
            popupMenu.menu.add(getString(R.string.delete_recent_manga))
            popupMenu.show()
            // The listener is read only when an item is tapped, so setting it after show still
            // works. The menu has a single item, so any tap removes the entry.
            popupMenu.setOnMenuItemClickListener {
                viewModel.removeFromRecent(manga)
                true
            }
        }
    }

    private fun showDownloadedMenu(manga: HTManga, view: View?) {
        if (view != null) {
            val popupMenu = PopupMenu(requireContext(), view)
            popupMenu.menu.add(getString(R.string.delete_downloaded_manga))
            popupMenu.show()
            popupMenu.setOnMenuItemClickListener {
                viewModel.deleteDownloadedChapters(manga)
                true
            }
        }
    }
    /**
     * No confirmation is asked; the favorite flag is cleared on the first tap.
     */
    private fun removeFavorite(manga: HTManga) {
        viewModel.removeFromFavorites(manga)
    }
}
