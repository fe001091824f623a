// Stand-in for thoughtbot expandable-recycler-view (com.thoughtbot.expandablerecyclerview, not served by any
// registry). Written from the app's callers (ui/main/chapter: VersionGroup builds on ExpandableGroup).
// A RecyclerView adapter over a list of ExpandableGroups: one row per group, followed by its items' rows
// while the group is expanded. Groups start collapsed; a tap on a group row expands or collapses it.
package com.thoughtbot.expandablerecyclerview;

import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.thoughtbot.expandablerecyclerview.listeners.OnGroupClickListener;
import com.thoughtbot.expandablerecyclerview.models.ExpandableGroup;
import com.thoughtbot.expandablerecyclerview.viewholders.ChildViewHolder;
import com.thoughtbot.expandablerecyclerview.viewholders.GroupViewHolder;

import java.util.List;

/**
 * The library's adapter also saves and restores which groups are expanded through
 * onSaveInstanceState and onRestoreInstanceState; this stub has neither, so every group is
 * collapsed again whenever a new adapter is built.
 */
public abstract class ExpandableRecyclerViewAdapter<GVH extends GroupViewHolder, CVH extends ChildViewHolder>
        extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements OnGroupClickListener {
    private static final int CHILD = 1;
    private static final int GROUP = 2;

    private final List<? extends ExpandableGroup> groups;
    private final boolean[] expanded;

    public ExpandableRecyclerViewAdapter(List<? extends ExpandableGroup> groups) {
        this.groups = groups;
        this.expanded = new boolean[groups.size()];
    }

    public abstract GVH onCreateGroupViewHolder(ViewGroup parent, int viewType);

    public abstract CVH onCreateChildViewHolder(ViewGroup parent, int viewType);

    public abstract void onBindChildViewHolder(CVH holder, int flatPosition, ExpandableGroup group, int childIndex);

    public abstract void onBindGroupViewHolder(GVH holder, int flatPosition, ExpandableGroup group);

    public List<? extends ExpandableGroup> getGroups() {
        return groups;
    }

    public boolean isGroupExpanded(ExpandableGroup group) {
        int index = groups.indexOf(group);
        return index >= 0 && expanded[index];
    }

    /** Toggles the group whose row is at flatPos; returns whether it is now expanded. */
    public boolean toggleGroup(int flatPos) {
        int index = locate(flatPos)[0];
        int groupPos = flatPositionOf(index);
        int count = groups.get(index).getItemCount();
        expanded[index] = !expanded[index];
        notifyItemChanged(groupPos);
        if (expanded[index]) {
            notifyItemRangeInserted(groupPos + 1, count);
        } else {
            notifyItemRangeRemoved(groupPos + 1, count);
        }
        return expanded[index];
    }

    public boolean toggleGroup(ExpandableGroup group) {
        return toggleGroup(flatPositionOf(groups.indexOf(group)));
    }

    @Override
    public boolean onGroupClick(int flatPos) {
        return toggleGroup(flatPos);
    }

    @Override
    public int getItemCount() {
        int count = 0;
        for (int i = 0; i < groups.size(); i++) {
            count += 1 + (expanded[i] ? groups.get(i).getItemCount() : 0);
        }
        return count;
    }

    @Override
    public int getItemViewType(int position) {
        return locate(position)[1] < 0 ? GROUP : CHILD;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == GROUP) {
            GVH holder = onCreateGroupViewHolder(parent, viewType);
            holder.setOnGroupClickListener(this);
            return holder;
        }
        return onCreateChildViewHolder(parent, viewType);
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        int[] at = locate(position);
        ExpandableGroup group = groups.get(at[0]);
        if (at[1] < 0) {
            GVH groupHolder = (GVH) holder;
            onBindGroupViewHolder(groupHolder, position, group);
            if (expanded[at[0]]) {
                groupHolder.expand();
            } else {
                groupHolder.collapse();
            }
        } else {
            onBindChildViewHolder((CVH) holder, position, group, at[1]);
        }
    }

    /** The group index and the child index (-1 for the group row itself) at a flat position. */
    private int[] locate(int flatPos) {
        int pos = flatPos;
        for (int i = 0; i < groups.size(); i++) {
            if (pos == 0) {
                return new int[] {i, -1};
            }
            pos--;
            int children = expanded[i] ? groups.get(i).getItemCount() : 0;
            if (pos < children) {
                return new int[] {i, pos};
            }
            pos -= children;
        }
        throw new IndexOutOfBoundsException("No row at " + flatPos);
    }

    private int flatPositionOf(int groupIndex) {
        int pos = 0;
        for (int i = 0; i < groupIndex; i++) {
            pos += 1 + (expanded[i] ? groups.get(i).getItemCount() : 0);
        }
        return pos;
    }
}
