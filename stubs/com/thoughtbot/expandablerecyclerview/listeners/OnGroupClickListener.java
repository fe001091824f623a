// Stand-in for thoughtbot expandable-recycler-view (com.thoughtbot.expandablerecyclerview, not served by any
// registry). Written from the app's callers (ui/main/chapter: VersionGroup builds on ExpandableGroup).
// Told the flat adapter position of a tapped group row; answers whether the group is now expanded.
package com.thoughtbot.expandablerecyclerview.listeners;

public interface OnGroupClickListener {
    boolean onGroupClick(int flatPos);
}
