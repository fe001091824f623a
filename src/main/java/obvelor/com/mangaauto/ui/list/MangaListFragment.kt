/*
 * Shows a paged list of mangas for one URL, with a spinner row while a page loads and separate
 * views for empty results and offline errors. reload resets the views and the adapter, then asks
 * MangaListViewModel for the first page. Later pages are requested from an EndlessScrollListener,
 * but only while the hasMore LiveData last reported true. Results, the has-more flag and errors
 * come back through three LiveData observers, which edit the adapter and decide which of the list,
 * no-data and offline views is visible. The adapter is wrapped in an HtMoPubAdapter, and the
 * RecyclerView shows the wrapper's adapter.
 */
package obvelor.com.mangaauto.ui.list

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.logging.AppLogger
import com.calvevia.smangapro.R
import app.ui.extensions.obtainViewModel
import app.ui.extensions.showToastResId
import app.ads.HtMoPubAdapter
import app.ui.base.BaseFragment
import app.ui.base.ItemType
import obvelor.com.mangaauto.app.MainApplication
import obvelor.com.mangaauto.data.db.entity.HTManga
import obvelor.com.mangaauto.data.exception.MangaException
import obvelor.com.mangaauto.ui.main.chapter.ChapterActivity
import obvelor.com.mangaauto.ui.main.tabs.MangaListener
import obvelor.com.mangaauto.utils.view.recycler.EndlessScrollListener

class MangaListFragment : BaseFragment() {
    private var listType: Int = 0
    private var title: String? = null
    private lateinit var viewModel: MangaListViewModel
    private lateinit var adapter: MangaListAdapter
    /**
     * Gate read by onLoadMore; it is set from hasMoreLiveData and cleared on each reload.
     */
    private var hasMorePages = false
    /**
     * Keeps repeated load-more failures to one toast; it is reset when a page arrives.
     */
    private var isNetworkErrorShown = false
    private var isFirstLoad = true
    lateinit var htMoPubRvAdapter: HtMoPubAdapter
    private var rankUrl: String = ""

    companion object {
        /**
         * Sets the values directly on the new instance's fields; reload later reads rankUrl and
         * listType from them.
         */
        fun newInstance(rankUrl: String, title: String, listType: Int) =
            MangaListFragment().apply {
                this.rankUrl = rankUrl
                this.title = title
                this.listType = listType
            }
    }

    fun reload() {
        requireView().findViewById<View>(R.id.no_data_view).visibility = View.GONE
        requireView().findViewById<View>(R.id.rv_data).visibility = View.VISIBLE
        requireView().findViewById<View>(R.id.offline_view).visibility = View.GONE
        // Cleared before the old scroll listener is replaced, so no scroll can fetch a page until
        // the first response sets it again.
        hasMorePages = false
        requireView().findViewById<RecyclerView>(R.id.rv_data).clearOnScrollListeners()
        addScrollListener()

        // Leaves the adapter holding only a spinner. The error observer checks for exactly this
        // state to tell a failed first page from a failed later page.
        adapter.setMangas(mutableListOf())
        adapter.addLoadingItem()

        viewModel.setUrl(rankUrl)
        // listType 3 goes through the search request; every other type goes through loadMangaList
        // with that type.
        if(listType == 3) {
            viewModel.searchManga()
        } else {
            viewModel.loadMangaList(listType)
        }
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Injection and the ViewModel must be ready before reload runs at the end of this method.
        MainApplication.instance.appComponent.inject(this)
        viewModel = obtainViewModel(MangaListViewModel::class.java, false)
        viewModel.mangaListLiveData.observe(viewLifecycleOwner, Observer {
            if (it != null) {
                AppLogger.debug("${it.size}")
                // Mark fixed positions as ad slots
                if (it.size > 3)
                    // The indexes count within the page just received, not within the whole list.
                    // For a page of 25 items, entries 3, 10 and 20 are flagged.
                    it.get(3).isAds = true
                if (it.size > 10)
                    it.get(10).isAds = true
                if (it.size > 20)
                    it.get(20).isAds = true
                if (it.size > 30)
                    it.get(30).isAds = true
                if (it.size > 40)
                    it.get(40).isAds = true
                isNetworkErrorShown = false
                // The spinner is dropped before the page is appended so it does not stay in the
                // middle of the list. The ViewModel then posts hasMore, which puts a new spinner
                // back at the end.
                adapter.removeLoadingItem()
                // Both branches append the page; the first page also clears isFirstLoad.
                if (isFirstLoad) {
                    adapter.appendMangas(it.toMutableList())
                    isFirstLoad = false
                } else {
                    adapter.appendMangas(it.toMutableList())
                }
                // A first page with no mangas shows the no-data view.
                if (adapter.itemCount == 0) {
                    showNoData(getString(R.string.list_no_data))
                }
            }
        })

        // onLoadMore fetches only while hasMorePages is true.
        viewModel.hasMoreLiveData.observe(viewLifecycleOwner, Observer {
            if (it != null) {
                hasMorePages = it
                if (it) {
                    // Runs after the page was appended, so the spinner lands after the new rows.
                    // For false, the spinner is removed and onLoadMore stops fetching.
                    adapter.addLoadingItem()
                } else {
                    adapter.removeLoadingItem()
                }
            }
        })

        viewModel.errorLiveData.observe(viewLifecycleOwner, Observer {
            if (isFirstLoad) {
                isFirstLoad = false
            }

            val error = it
            if (error is MangaException) {
                if (error.type == 2) {
                    // A lone spinner row means the first page failed, so the offline view takes
                    // the whole screen. Otherwise the error is reported as a toast and the rows
                    // already shown stay.
                    if (adapter.itemCount == 1 && adapter.getItemViewType(0) == ItemType.LOADING) {
                        requireView().findViewById<View>(R.id.offline_view).visibility = View.VISIBLE
                        requireView().findViewById<View>(R.id.rv_data).visibility = View.GONE
                        requireView().findViewById<View>(R.id.no_data_view).visibility = View.GONE

                    } else {
                        if (!isNetworkErrorShown) {
                            isNetworkErrorShown = true
                            showToastResId(R.string.no_internet_connection)
                        }
                        // Swaps in a new EndlessScrollListener, as reload does, so later scrolling
                        // can request the page again.
                        requireView().findViewById<RecyclerView>(R.id.rv_data).clearOnScrollListeners()
                        addScrollListener()
                    }

                } else if (error.type == 1) {
                    // Same split as above, but a failed first page shows the no-data view with the
                    // cannot-connect message instead of the offline view.
                    if (adapter.itemCount == 1 && adapter.getItemViewType(0) == ItemType.LOADING) {
                        requireView().findViewById<View>(R.id.offline_view).visibility = View.GONE
                        requireView().findViewById<View>(R.id.rv_data).visibility = View.GONE
                        requireView().findViewById<View>(R.id.no_data_view).visibility = View.VISIBLE
                        requireView().findViewById<View>(R.id.no_data_view).findViewById<TextView>(R.id.tv_no_data).text = getString(R.string.cannot_connect_server)
                    } else {
                        if (!isNetworkErrorShown) {
                            isNetworkErrorShown = true
                            showToastResId(R.string.cannot_connect_server)
                        }
                        requireView().findViewById<RecyclerView>(R.id.rv_data).clearOnScrollListeners()
                        addScrollListener()
                    }

                } else {
                    // Any other MangaException type only shows its message and leaves the spinner
                    // and views unchanged.
                    Toast.makeText(activity, error.message, Toast.LENGTH_SHORT).show()
                }
            } else if (adapter.itemCount == 1 && adapter.getItemViewType(0) == ItemType.LOADING) {
                // The search reports a page without results this way: nothing was loaded, so the
                // no-data view replaces the spinner.
                showNoData(getString(R.string.list_no_data))
            } else {
                // The spinner is removed so a failed later page does not leave it spinning at the
                // end of the list.
                showToastResId(R.string.error_occur)
                adapter.removeLoadingItem()
            }
        })

        requireView().findViewById<RecyclerView>(R.id.rv_data).apply {
            layoutManager = LinearLayoutManager(this@MangaListFragment.context)
            // The adapter field is assigned here because the observers above and reload use it.
            this@MangaListFragment.adapter = MangaListAdapter(listType).apply {
                setOnItemClickListener(object : MangaListener {
                    override fun onMangaSelected(manga: HTManga?) {
                        // Null entries are spinner rows and are ignored. The manga is passed whole
                        // as the "manga" extra, so HTManga has to match one of the putExtra
                        // overloads.
                        manga?.let {
                            AppLogger.debug(manga.title)
                            val intent = Intent(requireContext(), ChapterActivity::class.java)
                            intent.putExtra("manga", manga)
                            startActivity(intent)
                        }
                    }
                })
            }
            // The RecyclerView is given the wrapper's adapter, while the fragment keeps its own
            // reference to MangaListAdapter for list edits.
            htMoPubRvAdapter = HtMoPubAdapter(requireActivity(), this@MangaListFragment.adapter)
            setAdapter(htMoPubRvAdapter.getAdapter())
        }


        // Runs after the layout manager is set, because addScrollListener reads it with a non-null
        // assertion.
        reload()
        requireView().findViewById<LinearLayout>(R.id.btn_try_again).setOnClickListener {
            reload()
        }
    }

    private fun showNoData(message: String) {
        requireView().findViewById<View>(R.id.rv_data).visibility = View.GONE
        requireView().findViewById<View>(R.id.no_data_view).visibility = View.VISIBLE
        // The offline view is left as it is; callers that need it hidden set that themselves.
        requireView().findViewById<TextView>(R.id.tv_no_data).text = message
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_list_manga, container, false)
    }

    override fun onDestroyView() {
        // The ad wrapper is destroyed before super tears down the view.
        htMoPubRvAdapter.destroy()
        super.onDestroyView()
    }

    fun addScrollListener() {
        // Throws if called before a layout manager is set on rv_data.
        val layoutManager = requireView().findViewById<RecyclerView>(R.id.rv_data).layoutManager!!

        requireView().findViewById<RecyclerView>(R.id.rv_data).addOnScrollListener(
            EndlessScrollListener(
                layoutManager,
                object : EndlessScrollListener.LoadMoreListener {
                    // page and totalItemsCount are ignored; the ViewModel decides which page comes
                    // next from its stored URL.
                    override fun onLoadMore(page: Int, totalItemsCount: Int) {
                        if (hasMorePages) {
                            if(listType == 3) {
                                viewModel.searchManga()
                            } else {
                                viewModel.loadMangaList(listType)
                            }
                        }
                    }
                }
            ))
    }
}
