/*
 * Binds one OrderFilter to an EventFilterView chip. Its label and checked state come from the
 * filter, and a tap flips the chip, writes the result back into the filter, then reports the
 * filter.
 */
package obvelor.com.mangaauto.ui.main.search

import android.graphics.Color
import android.view.View

import androidx.recyclerview.widget.RecyclerView

import com.calvevia.smangapro.R

import obvelor.com.mangaauto.ui.main.search.filter.OrderFilter
import obvelor.com.mangaauto.utils.view.EventFilterView

class OrderFilterViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

    fun bind(filter: OrderFilter, onToggled: (filter: OrderFilter) -> Unit) {
        val eventFilterView = itemView.findViewById<EventFilterView?>(R.id.search_order)
        eventFilterView?.apply {
            text = filter.label
            selectedTextColor = Color.parseColor("#ffffff")
            color = Color.parseColor("#fd8669")
            isChecked = filter.selected
            setOnClickListener {
                toggle(!isChecked) {
                    // isChecked is read inside the toggle callback, so the filter stores the state
                    // the chip actually ended in.
                    filter.selected = this@apply.isChecked
                    onToggled(filter)
                }
            }
        }
    }

}
