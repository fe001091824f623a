/*
 * Shows a ranked manga list whose ranking is chosen from a spinner and loaded page by page through
 * the shared MainViewModel. reload resets the views, empties the adapter down to a loading row and
 * asks the view model to load currentUrl. The LiveData observers then put the first page in place,
 * append later pages, toggle the trailing loading row from urlPresent, and turn errors into a
 * full-screen message or a toast. firstLoad ties these together: it decides whether incoming data
 * replaces or appends, and while it is true spinner selections are ignored.
 */
package obvelor.com.mangaauto.ui.main.di.library

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.widget.AppCompatSpinner
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.calvevia.smangapro.R
import app.di.MangaScraper
import app.ads.HtMoPubAdapter
import app.ui.base.BaseFragment
import app.ui.base.ItemType
import app.logging.AppLogger
import app.ui.extensions.obtainViewModel
import app.ui.extensions.showToastResId
import obvelor.com.mangaauto.data.db.entity.HTManga
import obvelor.com.mangaauto.data.exception.MangaException
import obvelor.com.mangaauto.ui.main.MainViewModel
import obvelor.com.mangaauto.ui.main.chapter.ChapterActivity
import obvelor.com.mangaauto.ui.main.tabs.MangaListener
import obvelor.com.mangaauto.utils.view.recycler.EndlessScrollListener

class RankingFragment : BaseFragment() {
  private lateinit var viewModel: MainViewModel
  private lateinit var adapter: RankingAdapter
  /**
   * Set from urlPresent and cleared by reload. The scroll listener asks for another page only
   * while this is true.
   */
  private var hasMorePages = false
  /**
   * Limits error toasts to one until data arrives again and resets this flag.
   */
  private var errorShown = false
  lateinit var htMoPubRvAdapter: HtMoPubAdapter

  private val rankUrlMap = HashMap<String, String>()
  /**
   * True at start and after a spinner change, until the first page or an error arrives. While it
   * is true, incoming data replaces the list.
   */
  private var firstLoad = true
  /**
   * Rebuilt on each spinner change as baseUrl, then "?", then the chosen query, and handed to the
   * view model by reload.
   */
  private var currentUrl = MangaScraper.baseUrl

  override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
      savedInstanceState: Bundle?): View? {
    return inflater.inflate(R.layout.fragment_recycler, container, false)
  }

  override fun onActivityCreated(savedInstanceState: Bundle?) {
    super.onActivityCreated(savedInstanceState)

    viewModel = obtainViewModel(MainViewModel::class.java, true)
    viewModel.rankingLiveData.observe(viewLifecycleOwner, Observer { list ->
      if (list != null) {
        AppLogger.debug(list.size.toString())
        errorShown = false
        // The trailing loading row is dropped first, so the new page lands after the last manga
        // rather than after a null.
        adapter.removeLoadingItem()
        if (firstLoad) {
          val spinner = requireView().findViewById<AppCompatSpinner>(R.id.spinner_nav)
          spinner.isEnabled = true
          // For the first page after a load starts, the list is replaced and the spinner, which a
          // new selection disabled, is enabled again.
          adapter.replaceItems(list.toMutableList())
          firstLoad = false
        } else {
          adapter.appendItems(list.toMutableList())
        }

      }
    })
    viewModel.urlPresent.observe(viewLifecycleOwner, Observer { present ->
      if (present != null) {
        hasMorePages = present
        if (present) {
          // More pages exist, so a loading row is shown at the tail; addLoadingItem adds nothing
          // if one is already there.
          adapter.addLoadingItem()
        } else {
          adapter.removeLoadingItem()
        }
      }
    })
    viewModel.errorLiveData.observe(viewLifecycleOwner, Observer { throwable ->
      if (firstLoad) {
        val spinner = requireView().findViewById<AppCompatSpinner>(R.id.spinner_nav)
        spinner.isEnabled = true
        firstLoad = false
      }
      if (throwable is MangaException) {
        if (throwable.type == 2) {
          // A single loading row is the state reload leaves before anything has loaded. In that
          // case the list is replaced by the offline view with the connection message.
          if (adapter.itemCount == 1
              && adapter.getItemViewType(0) == ItemType.LOADING) {
            requireView().findViewById<ConstraintLayout>(R.id.offline_view).visibility = View.VISIBLE
            requireView().findViewById<ConstraintLayout>(R.id.offline_view).findViewById<TextView>(R.id.tv_error_mess).text = getString(R.string.the_internet_connection_appears_to_be_offline)
            requireView().findViewById<RecyclerView>(R.id.rv_data).visibility = View.GONE
            requireView().findViewById<ConstraintLayout>(R.id.no_data_view).visibility = View.GONE
          }
          else {
            // With rows already on screen, only a toast is shown, once until data arrives again,
            // and the scroll listener is replaced with a fresh one.
            if (!errorShown) {
              errorShown = true
              showToastResId(R.string.no_internet_connection)
            }
            requireView().findViewById<RecyclerView>(R.id.rv_data).clearOnScrollListeners()
            attachLoadMoreListener()
          }
        } else if (throwable.type == 1) {
          // This branch splits the same way as the one above but uses the server message, and it
          // leaves no_data_view as it is.
          if (adapter.itemCount == 1
              && adapter.getItemViewType(0) == ItemType.LOADING) {
            requireView().findViewById<ConstraintLayout>(R.id.offline_view).visibility = View.VISIBLE
            requireView().findViewById<ConstraintLayout>(R.id.offline_view).findViewById<TextView>(R.id.tv_error_mess).text = getString(R.string.cannot_connect_server)
            requireView().findViewById<RecyclerView>(R.id.rv_data).visibility = View.GONE
          }
          else {
            if (!errorShown) {
              errorShown = true
              showToastResId(R.string.cannot_connect_server)
            }
            requireView().findViewById<RecyclerView>(R.id.rv_data).clearOnScrollListeners()
            attachLoadMoreListener()
          }
        } else {
          // MangaException errors of any other type show their own message.
          Toast.makeText(activity, throwable.message, Toast.LENGTH_SHORT).show()
        }
      } else {
        // Errors that are not a MangaException show a generic message and drop the loading row.
        showToastResId(R.string.error_occur)
        adapter.removeLoadingItem()
      }
    })

    val filterRank = resources.getStringArray(R.array.filter_rank)
    val filterRankUrl = resources.getStringArray(R.array.filter_rank_url)

    // Labels and URL parts are paired by index, so filter_rank_url needs at least as many entries
    // as filter_rank. For example, the label at index 2 maps to the URL part at index 2.
    for (i in 0..(filterRank.size - 1)) {
      rankUrlMap[filterRank[i]] = filterRankUrl[i]
    }
    val spinnerAdapter = ArrayAdapter.createFromResource(requireContext(),
        R.array.filter_rank, R.layout.spinner_drop_title)

    spinnerAdapter.setDropDownViewResource(R.layout.spinner_drop_list)

    val spinner = requireView().findViewById<AppCompatSpinner>(R.id.spinner_nav)
    spinner.adapter = spinnerAdapter
    // Index 1 is preselected before the selection listener is set.
    spinner.setSelection(1)
    spinner.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
      override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
        // Selections are ignored while a load is still waiting for its first page or an error.
        if (!firstLoad) {
          AppLogger.debug("$position - ${filterRank[position]} - ${rankUrlMap.getValue(filterRank[position])}")
          spinner.isEnabled = false
          // For a label mapped to part p, the URL becomes baseUrl + "?" + p. getValue throws if
          // the label has no entry.
          currentUrl = MangaScraper.baseUrl + "?" + rankUrlMap.getValue(filterRank[position])
          // This is set before reload so the coming first page replaces the list rather than being
          // appended.
          firstLoad = true

          reload()
        }
      }

      override fun onNothingSelected(parent: AdapterView<*>?) {
      }

    }

    val rv = requireView().findViewById<RecyclerView>(R.id.rv_data)
    rv.layoutManager = LinearLayoutManager(context)
    adapter = RankingAdapter()
    adapter.listener = object : MangaListener {
      override fun onMangaSelected(manga: HTManga?) {
        // A null manga opens nothing.
        if (manga != null) {
          AppLogger.debug(manga.title)
          val intent = Intent(requireContext(), ChapterActivity::class.java)
          intent.putExtra("manga", manga)
          startActivity(intent)
        }
      }
    }
        // The ad adapter is built around RankingAdapter, and the recycler view shows the adapter
        // it returns. It is destroyed in onDestroyView.
        htMoPubRvAdapter =
        HtMoPubAdapter(requireActivity(), adapter)
    rv.adapter = htMoPubRvAdapter.getAdapter()

    // This runs after the layout manager is set, which attachLoadMoreListener needs.
    reload()

    requireView().findViewById<LinearLayout>(R.id.btn_try_again).setOnClickListener {
      reload()
    }
  }

  override fun onDestroyView() {
    htMoPubRvAdapter.destroy()
    super.onDestroyView()
  }

  fun reload() {
    requireView().findViewById<ConstraintLayout>(R.id.no_data_view).visibility = View.GONE
    requireView().findViewById<RecyclerView>(R.id.rv_data).visibility = View.VISIBLE
    requireView().findViewById<ConstraintLayout>(R.id.offline_view).visibility = View.GONE
    hasMorePages = false
    // Clearing before attaching leaves a single load-more listener on the list.
    requireView().findViewById<RecyclerView>(R.id.rv_data).clearOnScrollListeners()
    attachLoadMoreListener()
    // The empty list clears every row, then one loading row is added. The error observer reads
    // this one-row state as nothing loaded yet.
    adapter.replaceItems(ArrayList())
    adapter.addLoadingItem()
    // The URL is handed over before loadRanking, so the request uses the current spinner choice.
    viewModel.currentUrl = currentUrl
    viewModel.loadRanking()
  }

  fun attachLoadMoreListener() {
    val rv = requireView().findViewById<RecyclerView>(R.id.rv_data)

    // This needs the layout manager set in onActivityCreated; if it is null, this line throws.
    val layoutManager = rv.layoutManager!!
    val loadListener = object : EndlessScrollListener.LoadMoreListener {
      override fun onLoadMore(page: Int, totalItemsCount: Int) {
        // Load-more events request a page only while urlPresent last reported true and no reload
        // has cleared it since.
        if (hasMorePages) {
          viewModel.loadRanking()
        }
      }
    }
    rv.addOnScrollListener(EndlessScrollListener(layoutManager, loadListener))
  }
}
