// Stand-in for thoughtbot expandable-recycler-view (com.thoughtbot.expandablerecyclerview, not served by any
// registry). Written from the app's callers (ui/main/chapter: VersionGroup builds on ExpandableGroup).
// A titled group of items that an ExpandableRecyclerViewAdapter shows under one group row.
package com.thoughtbot.expandablerecyclerview.models;

import android.os.Parcelable;

import java.util.List;

/**
 * Unlike the library's ExpandableGroup, this one is not itself Parcelable.
 */
public class ExpandableGroup<T extends Parcelable> {
    private final String title;
    private final List<T> items;

    public ExpandableGroup(String title, List<T> items) {
        this.title = title;
        this.items = items;
    }

    public String getTitle() {
        return title;
    }

    public List<T> getItems() {
        return items;
    }

    public int getItemCount() {
        return items == null ? 0 : items.size();
    }
}
