/*
 * Builds a search URL from the form and opens ListMangaActivity with it. setupViews fills the rank
 * and genre OrderFilter lists and hands them to two SearchOrderAdapters, whose chips change each
 * filter's selected flag in place. On a search tap, buildSearchUrl reads the text fields, the
 * selected genres, the status toggles and the rank, and passes each to the shared
 * SearchUrlBuilder. That builder is created in onActivityCreated before setupViews attaches any
 * listener.
 */
package obvelor.com.mangaauto.ui.main.search

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout

import androidx.recyclerview.widget.RecyclerView

import app.logging.AppLogger

import com.calvevia.smangapro.R
import com.xiaofeng.flowlayoutmanager.Alignment
import com.xiaofeng.flowlayoutmanager.FlowLayoutManager

import app.genre.GenreStore
import app.ui.base.BaseFragment as BaseBMFragment

import obvelor.com.mangaauto.ui.list.ListMangaActivity
import obvelor.com.mangaauto.ui.main.search.filter.OrderFilter
import obvelor.com.mangaauto.ui.main.search.filter.SearchUrlBuilder

class SearchFragment : BaseBMFragment() {

    /**
     * The builder is reused for every search, so buildSearchUrl sets each field on every call and
     * no value carries over from the previous search.
     */
    lateinit var searchUrlBuilder: SearchUrlBuilder
    private val rankFilters = arrayListOf<OrderFilter>()
    private val genreFilters = arrayListOf<OrderFilter>()

    private fun buildSearchUrl(): String {
        // The text is trimmed, then each space becomes a plus, e.g. " one piece " gives
        // "one+piece"; a double space gives "++".
        val title = requireView().findViewById<EditText>(R.id.edt_title).text.toString().trim().replace(
            " ", "+"
        )
        searchUrlBuilder.setQuery(title)

        val author = requireView().findViewById<EditText>(R.id.edt_author).text.toString().trim().replace(
            " ", "+"
        )
        searchUrlBuilder.setArtist(author)

        val sb = StringBuilder()

        // Selected genre urls are joined with commas in list order, e.g. action and comedy give
        // "action,comedy"; with none selected the result is an empty string.
        genreFilters.forEach {
            if (it.selected) {
                if (sb.isNotEmpty()) {
                    sb.append(",")
                }
                sb.append(it.url)
            }
        }
        searchUrlBuilder.setGenres(sb.toString())

        // The click listeners below keep at most one status toggle on; complete is checked first,
        // and null is passed when neither is on.
        if (requireView().findViewById<LinearLayout>(R.id.cb_complete).isSelected) {
            searchUrlBuilder.setStatus("completed")
        } else if (requireView().findViewById<LinearLayout>(R.id.cb_ongoing).isSelected) {
            searchUrlBuilder.setStatus("ongoing")
        } else {
            searchUrlBuilder.setStatus(null)
        }

        // rank
        searchUrlBuilder.setOrderBy(null)
        // The order starts as null, then any selected rank overwrites it, so if several are
        // selected the last in list order wins.
        for (filter in rankFilters) {
            if (filter.selected) {
                searchUrlBuilder.setOrderBy(filter.url)
            }
        }

        return searchUrlBuilder.buildUrl()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.fragment_search, container, false)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        searchUrlBuilder = SearchUrlBuilder()
        setupViews()
    }

    private fun setupViews() {
        // Clearing the lists means running setup again does not append a second copy of each
        // filter.
        rankFilters.clear()
        genreFilters.clear()
        val rankLabels = resources.getStringArray(R.array.filter_rank)
        val urlRanks = resources.getStringArray(R.array.filter_rank_url)

        // The label and url arrays are parallel, so the url array needs at least as many entries
        // as the label array or indexing fails.
        rankLabels.forEachIndexed { index, label ->
            val item = OrderFilter(label, urlRanks[index])
            rankFilters.add(item)
        }

        // The rank labelled Views is preselected, ignoring case, before the adapter scans for it;
        // if no label matches, no rank starts selected.
        rankFilters.firstOrNull { it.label.equals("Views", ignoreCase = true) }?.selected = true

        // Rank
        val searchOrderAdapter = SearchOrderAdapter(OrderListener(), singleChoice = true)
        val rv = requireView().findViewById<RecyclerView>(R.id.rv_search_order)
        val orderLayoutManager = FlowLayoutManager()
        orderLayoutManager.isAutoMeasureEnabled = true
        orderLayoutManager.setAlignment(Alignment.LEFT)
        rv.layoutManager = orderLayoutManager
        rv.adapter = searchOrderAdapter
        rv.setHasFixedSize(true)
        rv.isNestedScrollingEnabled = false
        searchOrderAdapter.setLabelList(rankFilters)

        // genres
        GenreStore.getInstance(requireContext()).genres.forEach { genre ->
            val path = genre.url
            // Only the last path segment is used, e.g. "/genre/action" gives "action"; a trailing
            // slash or a null url gives an empty string, and genres with no title are skipped.
            val value = path?.split("/")?.last() ?: ""
            genre.title?.let {
                OrderFilter(it, value).apply {
                    genreFilters.add(this)
                }
            }
        }
        val genreFilterAdapter = SearchOrderAdapter(GenreListener())
        val rvGenres = requireView().findViewById<RecyclerView>(R.id.rv_search_genres)
        val genreLayoutManager = FlowLayoutManager()
        genreLayoutManager.isAutoMeasureEnabled = true
        genreLayoutManager.setAlignment(Alignment.LEFT)
        rvGenres.layoutManager = genreLayoutManager
        rvGenres.adapter = genreFilterAdapter
        rvGenres.setHasFixedSize(true)
        rvGenres.isNestedScrollingEnabled = false
        genreFilterAdapter.setLabelList(genreFilters)

        requireView().findViewById<ImageView>(R.id.btn_search).setOnClickListener {
            val url = buildSearchUrl()
            AppLogger.debug(url)
            val intent = Intent(requireContext(), ListMangaActivity::class.java)
            intent.putExtra("url_rank", url)
            intent.putExtra("title", "Search")
            intent.putExtra("type", 3)

            startActivity(intent)
        }

        requireView().findViewById<LinearLayout>(R.id.cb_complete).setOnClickListener {
            // Selecting complete first clears ongoing, then flips complete, so tapping it twice
            // leaves neither on.
            if (requireView().findViewById<LinearLayout>(R.id.cb_ongoing).isSelected) {
                requireView().findViewById<LinearLayout>(R.id.cb_ongoing).isSelected = false
            }
            requireView().findViewById<LinearLayout>(R.id.cb_complete).isSelected =
                !requireView().findViewById<LinearLayout>(R.id.cb_complete).isSelected
        }

        requireView().findViewById<LinearLayout>(R.id.cb_ongoing).setOnClickListener {
            if (requireView().findViewById<LinearLayout>(R.id.cb_complete).isSelected) {
                requireView().findViewById<LinearLayout>(R.id.cb_complete).isSelected = false
            }
            requireView().findViewById<LinearLayout>(R.id.cb_ongoing).isSelected =
                !requireView().findViewById<LinearLayout>(R.id.cb_ongoing).isSelected
        }
    }

    class OrderListener : SearchOrderListener
    class GenreListener : SearchOrderListener

    override fun onDestroyView() {
        super.onDestroyView()
    }

}
