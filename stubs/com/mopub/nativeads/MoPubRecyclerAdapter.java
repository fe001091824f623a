// Stand-in for the MoPub SDK's com.mopub.nativeads.MoPubRecyclerAdapter (the SDK is not served): it wraps
// a RecyclerView adapter and would place native ads between its rows, but no native ad ever fills, so it
// shows the wrapped adapter's rows as they are and passes on its changes.
package com.mopub.nativeads;

import android.app.Activity;
import android.view.ViewGroup;
import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;
import java.util.ArrayList;
import java.util.List;

public final class MoPubRecyclerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private final RecyclerView.Adapter originalAdapter;
    private final List<MoPubAdRenderer> renderers = new ArrayList<>();
    private final RecyclerView.AdapterDataObserver observer = new RecyclerView.AdapterDataObserver() {
        @Override public void onChanged() { notifyDataSetChanged(); }
        @Override public void onItemRangeChanged(int start, int count) { notifyItemRangeChanged(start, count); }
        @Override public void onItemRangeChanged(int start, int count, Object payload) { notifyItemRangeChanged(start, count, payload); }
        @Override public void onItemRangeInserted(int start, int count) { notifyItemRangeInserted(start, count); }
        @Override public void onItemRangeRemoved(int start, int count) { notifyItemRangeRemoved(start, count); }
        @Override public void onItemRangeMoved(int from, int to, int count) {
            if (count == 1) notifyItemMoved(from, to); else notifyDataSetChanged();
        }
    };
    private boolean destroyed;

    /**
     * The activity is ignored here; the SDK's adapter builds its ad placer from it.
     */
    public MoPubRecyclerAdapter(Activity activity, RecyclerView.Adapter originalAdapter) {
        this.originalAdapter = originalAdapter;
        setHasStableIds(originalAdapter.hasStableIds());
        originalAdapter.registerAdapterDataObserver(observer);
    }

    public void registerAdRenderer(MoPubAdRenderer renderer) {
        renderers.add(renderer);
    }

    /** Requests ads for the list; the answer is always "no fill", so no row is added. */
    public void loadAds(String adUnitId) {
    }

    public void destroy() {
        if (destroyed) return;
        destroyed = true;
        originalAdapter.unregisterAdapterDataObserver(observer);
    }

    @Override public int getItemCount() { return originalAdapter.getItemCount(); }

    @Override public int getItemViewType(int position) { return originalAdapter.getItemViewType(position); }

    @Override public long getItemId(int position) { return originalAdapter.getItemId(position); }

    @NonNull @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return originalAdapter.onCreateViewHolder(parent, viewType);
    }

    @SuppressWarnings("unchecked")
    @Override public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        originalAdapter.onBindViewHolder(holder, position);
    }

    @SuppressWarnings("unchecked")
    @Override public void onViewRecycled(@NonNull RecyclerView.ViewHolder holder) {
        originalAdapter.onViewRecycled(holder);
    }

    @Override public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
        originalAdapter.onAttachedToRecyclerView(recyclerView);
    }

    @Override public void onDetachedFromRecyclerView(@NonNull RecyclerView recyclerView) {
        originalAdapter.onDetachedFromRecyclerView(recyclerView);
    }
}
