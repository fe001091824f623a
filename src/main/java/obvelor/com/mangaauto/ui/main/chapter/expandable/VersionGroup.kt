/*
 * Wraps a title and a list of HTChap items as one expandable group for the expandable RecyclerView
 * library.
 */
package obvelor.com.mangaauto.ui.main.chapter.expandable

import com.thoughtbot.expandablerecyclerview.models.ExpandableGroup

import obvelor.com.mangaauto.data.db.entity.HTChap

class VersionGroup(title: String, items: List<HTChap>)
    : ExpandableGroup<HTChap>(title, items)
