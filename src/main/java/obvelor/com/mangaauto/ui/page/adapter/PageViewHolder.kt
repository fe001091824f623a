/*
 * Plain holder for page rows; PageAdapter binds through its PageView itemView.
 */
package obvelor.com.mangaauto.ui.page.adapter

import android.view.View

import androidx.recyclerview.widget.RecyclerView

class PageViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)
