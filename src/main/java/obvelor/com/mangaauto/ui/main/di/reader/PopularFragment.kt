/*
 * Shows the latest manga as a three-column grid and turns load failures into on-screen states.
 * onCreateView only inflates the layout. onActivityCreated obtains MainViewModel, registers
 * observers for the manga list and for errors, then calls setupViews, which configures the app
 * bar, the more button, the adapter and the retry button. reload switches from the error views
 * back to the list with a loading footer. Only a retry asks the view model to load again, and its
 * results and failures come back through the same two observers.
 */
package obvelor.com.mangaauto.ui.main.di.reader

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.Spinner
import android.widget.TextView
import android.widget.Toast

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager

import com.google.android.material.appbar.AppBarLayout
import com.calvevia.smangapro.R

import com.calvevia.smangapro.R.id as ViewIds
import app.di.MangaScraper
import app.logging.AppLogger
import app.ui.extensions.obtainViewModel
import app.ui.extensions.showToastResId
import app.ui.base.BaseFragment

import obvelor.com.mangaauto.data.db.entity.HTManga
import obvelor.com.mangaauto.data.exception.MangaException
import obvelor.com.mangaauto.ui.list.ListMangaActivity
import obvelor.com.mangaauto.ui.main.MainViewModel
import obvelor.com.mangaauto.ui.main.tabs.MangaListener
import obvelor.com.mangaauto.ui.main.chapter.ChapterActivity
import obvelor.com.mangaauto.ui.main.home.popular.MangaGridRvAdapter

class PopularFragment : BaseFragment() {

    private lateinit var viewModel: MainViewModel
    /**
     * Assigned in setupViews, which runs after the observers that use it are registered.
     */
    private lateinit var adapter: MangaGridRvAdapter

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_recycler, container, false)
    }

    private fun setupViews() {
        requireView().findViewById<AppBarLayout>(ViewIds.appbar).visibility = View.VISIBLE
        requireView().findViewById<Spinner>(ViewIds.spinner_nav).visibility = View.GONE
        requireView().findViewById<TextView>(ViewIds.btn_more).visibility = View.VISIBLE
        // Opens the full list screen with the latest-manga URL from MangaScraper instead of
        // expanding this grid.
        requireView().findViewById<TextView>(ViewIds.btn_more).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                AppLogger.debug("More Click")
                startActivity(Intent(requireContext(), ListMangaActivity::class.java).apply {
                    putExtra("url_rank", MangaScraper.latestUrl)
                    putExtra("title", getString(R.string.tab_latest))
                    putExtra("type", 1)
                })
            }

        })

        requireView().findViewById<RecyclerView>(ViewIds.rv_data).layoutManager = StaggeredGridLayoutManager(3, StaggeredGridLayoutManager.VERTICAL)
        adapter = MangaGridRvAdapter().apply {
            setOnMangaSelectedListener(object : MangaListener {
                override fun onMangaSelected(manga: HTManga?) {
                    // A null selection is ignored, so no chapter screen opens for it.
                    manga?.let {
                        AppLogger.debug(it.title)
                        startActivity(Intent(requireContext(), ChapterActivity::class.java).apply {
                            putExtra("manga", it)
                        })
                    }
                }

            })
        }
        requireView().findViewById<RecyclerView>(ViewIds.rv_data).adapter = adapter

        // Passing false only resets the views and shows the footer. No load is requested here, so
        // the grid waits for whatever the shared view model emits.
        reload(false)
        // Retry is the only path in this fragment that triggers loadLatestManga.
        requireView().findViewById<LinearLayout>(ViewIds.btn_try_again).setOnClickListener {
            reload(true)
        }
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // The observers below reference adapter before setupViews assigns it. This works because
        // LiveData only delivers to viewLifecycleOwner once it is started, which is after this
        // method returns.
        viewModel = obtainViewModel(MainViewModel::class.java, true)

        viewModel.latestMangaLiveData.observe(viewLifecycleOwner, Observer { list ->
            list?.let {
                // Each emission replaces the adapter contents with a mutable copy of the list, and
                // null emissions are skipped.
                adapter.setMangas(it.toMutableList())
            }
        })
        viewModel.errorLiveData.observe(viewLifecycleOwner, Observer { t ->
            t?.let {
                // Only a MangaException removes the loading footer and picks a message by its
                // type. Any other throwable shows the generic error toast and leaves the footer in
                // place.
                if (it is MangaException) {
                    adapter.removeLoadingFooter()
                    // Type 2: no internet connection, type 1: server unreachable
                    if (it.type == 2) {
                        requireView().findViewById<ConstraintLayout>(ViewIds.offline_view).visibility = View.VISIBLE
                        requireView().findViewById<ConstraintLayout>(ViewIds.offline_view).findViewById<TextView>(ViewIds.tv_error_mess).text =
                            getString(R.string.the_internet_connection_appears_to_be_offline)
                        // Hiding no_data_view here makes the offline view the only visible state.
                        requireView().findViewById<RecyclerView>(ViewIds.rv_data).visibility = View.GONE
                        requireView().findViewById<ConstraintLayout>(ViewIds.no_data_view).visibility = View.GONE
                    } else if (it.type == 1) {
                        requireView().findViewById<ConstraintLayout>(ViewIds.offline_view).visibility = View.VISIBLE
                        requireView().findViewById<ConstraintLayout>(ViewIds.offline_view).findViewById<TextView>(ViewIds.tv_error_mess).text =
                            getString(R.string.cannot_connect_server)
                        // Unlike the offline case, no_data_view keeps whatever visibility it
                        // already had.
                        requireView().findViewById<RecyclerView>(ViewIds.rv_data).visibility = View.GONE
                    } else {
                        // Exceptions of any other type keep the list visible and only show their
                        // own message.
                        Toast.makeText(activity, it.message, Toast.LENGTH_SHORT).show()
                    }
                } else {
                    showToastResId(R.string.error_occur)
                }
            }
        })
        // requireView is safe to use from here because onCreateView has already returned the
        // inflated layout.
        setupViews()
    }

    /**
     * Hides both error views and shows the list with a loading footer. Data is requested only when
     * refresh is true.
     */
    private fun reload(refresh: Boolean) {
        requireView().findViewById<ConstraintLayout>(ViewIds.offline_view).visibility = View.GONE
        requireView().findViewById<RecyclerView>(ViewIds.rv_data).visibility = View.VISIBLE
        requireView().findViewById<ConstraintLayout>(ViewIds.no_data_view).visibility = View.GONE
        adapter.addLoadingFooter()
        if (refresh) {
            // The outcome is not returned here. It arrives through latestMangaLiveData or
            // errorLiveData.
            viewModel.loadLatestManga()
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()

    }
}
