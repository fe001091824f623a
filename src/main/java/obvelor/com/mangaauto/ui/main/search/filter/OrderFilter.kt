/*
 * Holds one sort choice: its shown label, its URL and a selected flag that can be changed.
 */
package obvelor.com.mangaauto.ui.main.search.filter

data class OrderFilter(val label:String, val url:String, var selected:Boolean = false)
