package obvelor.com.mangaauto.utils.view.recycler

import android.view.View
import androidx.recyclerview.widget.RecyclerView

/**
 * The row a list shows at its end while the next page loads.
 */
class LoadingViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)
