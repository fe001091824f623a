/*
 * Shows the genre list in a two-column grid, fed by a MainViewModel obtained with shareAt = true.
 * Each genre list it receives is first copied into GenreStore and then given to the adapter. Each
 * error first removes the loading footer, then switches to the offline panel or shows a toast,
 * depending on the MangaException type. setupViews creates the adapter and shows the footer
 * without loading anything, and the try-again button shows the footer again and asks the view
 * model for genres.
 */
package obvelor.com.mangaauto.ui.main.di.detail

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
import com.google.android.material.appbar.AppBarLayout
import com.calvevia.smangapro.R
import app.genre.GenreStore
import app.ui.base.BaseFragment
import com.calvevia.smangapro.R.id as ViewIds
import app.ui.extensions.obtainViewModel
import app.ui.extensions.showToastResId
import obvelor.com.mangaauto.data.db.entity.HTGenre
import obvelor.com.mangaauto.data.exception.MangaException
import obvelor.com.mangaauto.ui.list.ListMangaActivity
import obvelor.com.mangaauto.ui.main.MainViewModel
import obvelor.com.mangaauto.ui.main.tabs.GenreListener
import app.logging.AppLogger

class GenreListFragment : BaseFragment() {
    private lateinit var viewModel: MainViewModel
    private lateinit var adapter: GenreListAdapter


    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        viewModel = obtainViewModel(MainViewModel::class.java, shareAt = true)
        viewModel.genresLiveData.observe(viewLifecycleOwner, Observer {
            it?.run {
                // The store's list is cleared and refilled, so it always mirrors the latest genres
                // received.
                val genres = GenreStore.getInstance(requireContext()).genres
                genres.clear()
                genres.addAll(this)

                // Passes a copy to the adapter, and setGenres then replaces its rows and scrolls
                // to the top.
                this@GenreListFragment.adapter.setGenres(this.toList())
            }
        })

        viewModel.errorLiveData.observe(viewLifecycleOwner, Observer {
            it?.run {
                if (this is MangaException) {
                    // Every MangaException drops the spinner first, so no branch below leaves it
                    // spinning.
                    this@GenreListFragment.adapter.removeLoadingItem()
                    // Type 2 shows the offline message and hides both the list and the no-data
                    // view. Type 1 shows the server message and hides only the list. Any other
                    // type falls through to a toast with the exception message.
                    if (this.type == 2) {
                        requireView().findViewById<ConstraintLayout>(ViewIds.offline_view).visibility =
                            View.VISIBLE
                        requireView().findViewById<ConstraintLayout>(ViewIds.offline_view)
                            .findViewById<TextView>(ViewIds.tv_error_mess).text =
                            getString(R.string.the_internet_connection_appears_to_be_offline)
                        requireView().findViewById<RecyclerView>(ViewIds.rv_data).visibility =
                            View.GONE
                        requireView().findViewById<ConstraintLayout>(ViewIds.no_data_view).visibility =
                            View.GONE
                    } else if (this.type == 1) {
                        requireView().findViewById<ConstraintLayout>(ViewIds.offline_view).visibility =
                            View.VISIBLE
                        requireView().findViewById<ConstraintLayout>(ViewIds.offline_view)
                            .findViewById<TextView>(ViewIds.tv_error_mess).text =
                            getString(R.string.cannot_connect_server)
                        requireView().findViewById<RecyclerView>(ViewIds.rv_data).visibility =
                            View.GONE
                    } else {
                        Toast.makeText(
                            activity,
                            this.message, Toast.LENGTH_SHORT
                        ).show()
                    }
                } else {
                    // Errors that are not MangaException get a generic message and leave the
                    // spinner in place.
                    showToastResId(R.string.error_occur)
                }
            }
        })

        // Observers are registered before adapter is assigned here, which works because LiveData
        // only delivers to an observer once its owner is at least STARTED, after this method
        // returns.
        setupViews()
    }


    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_recycler, container, false)
    }

    /**
     * Puts the screen back into its list state and shows the footer; only refresh = true asks the
     * view model to load genres.
     */
    private fun showContent(refresh: Boolean) {
        requireView().findViewById<ConstraintLayout>(ViewIds.offline_view).visibility = View.GONE
        requireView().findViewById<RecyclerView>(ViewIds.rv_data).visibility =
            View.VISIBLE
        requireView().findViewById<ConstraintLayout>(ViewIds.no_data_view).visibility =
            View.GONE
        adapter.addLoadingItem()

        if (refresh) {
            // reload data
            viewModel.loadGenres()
        }
    }

    private fun setupViews() {
        requireView().findViewById<AppBarLayout>(ViewIds.appbar).visibility = View.GONE
        // The adapter's loading row casts its layout params to the staggered grid type, so this
        // layout manager must stay a StaggeredGridLayoutManager.
        requireView().findViewById<RecyclerView>(ViewIds.rv_data).layoutManager = StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL)


        adapter = GenreListAdapter()
        adapter.setGenreListener(object : GenreListener {
            override fun onGenreSelected(genre: HTGenre?) {
                if (genre != null) {
                    AppLogger.debug(genre.title)
                    val intent = Intent(requireContext(), ListMangaActivity::class.java)
                    // The selected genre's url, its title and a type value of 2 are handed to
                    // ListMangaActivity as extras.
                    intent.putExtra("url_rank", genre.url)
                    intent.putExtra("title", genre.title)
                    intent.putExtra("type", 2)
                    startActivity(intent)
                }
            }

        })
        requireView().findViewById<RecyclerView>(ViewIds.rv_data).adapter = adapter
        // The first call passes false, so the footer appears but no load is requested from here.
        showContent(false)

        requireView().findViewById<LinearLayout>(ViewIds.btn_try_again)
            .setOnClickListener {
                // Retry hides the offline panel, shows the footer again and calls loadGenres.
                showContent(true)
            }
    }

}
