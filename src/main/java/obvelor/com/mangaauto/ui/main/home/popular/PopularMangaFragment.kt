/*
 * Displays popular manga from the shared MainViewModel in a three-column staggered grid, and
 * switches to an offline or server-error panel when loading fails. onActivityCreated registers the
 * list and error observers, then calls setupRecyclerView, which creates the adapter those
 * observers write to. LiveData delivers to these observers only once the view lifecycle is
 * started, which comes after this setup. showContent is the one path back to the list: it runs on
 * first setup and on each retry, adding a loading footer that the error observer removes when a
 * MangaException arrives.
 */
package obvelor.com.mangaauto.ui.main.home.popular

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager
import app.logging.AppLogger
import com.calvevia.smangapro.R.id as ViewIds
import app.ui.base.BaseFragment
import app.ui.extensions.obtainViewModel
import app.ui.extensions.showToastResId
import com.google.android.material.appbar.AppBarLayout
import com.calvevia.smangapro.R
import obvelor.com.mangaauto.data.db.entity.HTManga
import obvelor.com.mangaauto.data.exception.MangaException
import obvelor.com.mangaauto.ui.main.MainViewModel
import obvelor.com.mangaauto.ui.main.chapter.ChapterActivity
import obvelor.com.mangaauto.ui.main.tabs.MangaListener

class PopularMangaFragment : BaseFragment() {

    private lateinit var adapter: MangaGridRvAdapter


    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        val viewModel = obtainViewModel(MainViewModel::class.java, true)
        viewModel.popularUpdateLiveData.observe(viewLifecycleOwner, Observer { mangas ->
            mangas?.let {
                // A null emission is ignored; the adapter gets a new mutable copy of the list.
                adapter.setMangas(it.toMutableList())
            }
        })
        viewModel.errorLiveData.observe(viewLifecycleOwner, Observer { error ->
            error?.let {
                if (it is MangaException) {
                    // Only a MangaException removes the loading footer; for other errors the
                    // footer stays and only a toast is shown.
                    adapter.removeLoadingFooter()
                    // Type 2 shows the offline panel with the offline-connection message and hides
                    // both the list and the no-data panel.
                    if (it.type == 2) {
                        requireView().findViewById<ConstraintLayout>(ViewIds.offline_view).visibility = View.VISIBLE
                        requireView().findViewById<ConstraintLayout>(ViewIds.offline_view).findViewById<TextView>(ViewIds.tv_error_mess).text = getString(R.string.the_internet_connection_appears_to_be_offline)
                        requireView().findViewById<RecyclerView>(ViewIds.rv_data).visibility = View.GONE
                        requireView().findViewById<ConstraintLayout>(ViewIds.no_data_view).visibility = View.GONE
                    } else if (it.type == 1) {
                        // Type 1 uses the same panel with the cannot-connect-server text but
                        // leaves the no-data panel's visibility unchanged; any other type only
                        // toasts the exception message.
                        requireView().findViewById<ConstraintLayout>(ViewIds.offline_view).visibility = View.VISIBLE
                        requireView().findViewById<ConstraintLayout>(ViewIds.offline_view).findViewById<TextView>(ViewIds.tv_error_mess).text = getString(R.string.cannot_connect_server)
                        requireView().findViewById<RecyclerView>(ViewIds.rv_data).visibility = View.GONE
                    } else
                        Toast.makeText(activity, it.message, Toast.LENGTH_SHORT).show()
                } else {
                    // Errors of any other class fall back to a generic string resource.
                    showToastResId(R.string.error_occur)
                }
            }
        })
        setupRecyclerView()
    }


    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_recycler, container, false)
    }

    private fun showContent() {
        requireView().findViewById<ConstraintLayout>(ViewIds.offline_view).visibility = View.GONE
        requireView().findViewById<RecyclerView>(ViewIds.rv_data).visibility = View.VISIBLE
        requireView().findViewById<ConstraintLayout>(ViewIds.no_data_view).visibility = View.GONE
        // Adds the footer so the grid shows loading until data or an error arrives; the error
        // observer removes it again.
        adapter.addLoadingFooter()
    }

    private fun setupRecyclerView() {
        // The shared fragment_recycler layout includes an app bar that this screen hides.
        requireView().findViewById<AppBarLayout>(ViewIds.appbar).visibility = View.GONE
        requireView().findViewById<RecyclerView>(ViewIds.rv_data).layoutManager = StaggeredGridLayoutManager(3, StaggeredGridLayoutManager.VERTICAL)
        adapter = MangaGridRvAdapter()
        adapter.setOnMangaSelectedListener(object : MangaListener {
            override fun onMangaSelected(htManga: HTManga?) {
                // A null selection does nothing; otherwise the manga is logged by title and passed
                // to ChapterActivity under the extra key manga.
                htManga?.run {
                    AppLogger.debug(title)
                    val intent = Intent(requireContext(), ChapterActivity::class.java)
                    intent.putExtra("manga", this)
                    startActivity(intent)
                }
            }
        })

        requireView().findViewById<RecyclerView>(ViewIds.rv_data).adapter = adapter
        showContent()
        // Retry restores the views and the footer, and loads the list again.
        requireView().findViewById<LinearLayout>(ViewIds.btn_try_again).setOnClickListener {
            showContent()
            obtainViewModel(MainViewModel::class.java, true).loadPopularUpdates()
        }

    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

}
