/*
 * Compares two snapshots of nullable manga lists for DiffUtil. Rows are the same item when both
 * are non-null with equal ids, and their contents match when both are null or equal.
 */
package obvelor.com.mangaauto.ui.main.di.library

import androidx.recyclerview.widget.DiffUtil

import obvelor.com.mangaauto.data.db.entity.HTManga

class MangaDiffCallback(private val oldMangas: List<HTManga?>, private val newMangas: List<HTManga?>) : DiffUtil.Callback() {
    override fun getNewListSize(): Int {
        return newMangas.size
    }

    override fun areItemsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
        // A null slot on either side never counts as the same item, so DiffUtil treats it as a
        // removal plus an insertion rather than a change.
        return oldMangas[oldItemPosition] != null && newMangas[newItemPosition] != null && oldMangas[oldItemPosition]!!.id == newMangas[newItemPosition]!!.id
    }

    override fun areContentsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
        // Non-null contents are compared with HTManga's equals, so a row only rebinds when that
        // equality reports a difference.
        return if (oldMangas[oldItemPosition] == null) {
            newMangas[newItemPosition] == null
        } else oldMangas[oldItemPosition] == newMangas[newItemPosition]
    }

    override fun getOldListSize(): Int {
        return oldMangas.size
    }

}
