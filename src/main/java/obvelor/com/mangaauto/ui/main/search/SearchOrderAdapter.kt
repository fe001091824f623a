/*
 * Shows OrderFilter chips. Selection lives in each filter's selected flag, which the chips write
 * in place; in single-choice mode the adapter also remembers the current pick so it can clear it.
 * setLabelList must run before layout.
 */
package obvelor.com.mangaauto.ui.main.search

import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.calvevia.smangapro.R

import obvelor.com.mangaauto.ui.main.search.filter.OrderFilter

class SearchOrderAdapter(
    listener: SearchOrderListener,
    val singleChoice: Boolean = false
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    private var selectedPosition = -1
    private var selectedFilter: OrderFilter? = null
    private lateinit var labelList: List<OrderFilter>

    override fun getItemCount(): Int = labelList.size

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is OrderFilterViewHolder) {
            holder.bind(labelList[position]) {
                // Multi-choice lists need no bookkeeping. In single choice, tapping another row
                // unselects the previous filter and redraws its row, e.g. picking row 0 while row
                // 2 is current clears row 2 and makes row 0 current.
                if (!singleChoice || position == selectedPosition) {
                    return@bind
                }
                selectedFilter?.apply {
                    selected = false
                    notifyItemChanged(selectedPosition)
                }
                selectedFilter = it
                selectedPosition = position
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val itemView = LayoutInflater.from(parent.context)
                .inflate(R.layout.item_search_filter, parent, false)
        return OrderFilterViewHolder(itemView)
    }

    fun setLabelList(labels: List<OrderFilter>) {
        labelList = labels
        selectedPosition = -1
        selectedFilter = null
        // The last filter already marked selected becomes current, or none if none is marked.
        labelList.forEachIndexed { index, orderFilter ->
            if (orderFilter.selected) {
                selectedPosition = index
                selectedFilter = orderFilter
            }
        }
        notifyDataSetChanged()
    }

}
