/*
 * Base for lists backed by a Layer query. The RecyclerViewController holds the results and calls
 * back into this class. Each controller event is forwarded one-to-one to the matching RecyclerView
 * notification. Subclasses only create view holders and bind a ready item. Nothing is shown until
 * refresh runs the query. Inserts, single or range, also tell the optional Callback.
 */
package com.mt.adapters;

import android.support.v7.widget.RecyclerView;

import com.layer.sdk.LayerClient;
import com.layer.sdk.query.Query;
import com.layer.sdk.query.RecyclerViewController;

/**
 * RecyclerView adapter over a Layer query: the RecyclerViewController keeps the results, and its
 * changes become the adapter's notifications.
 */
public abstract class QueryAdapter<T, VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH>
        implements RecyclerViewController.Callback {

    protected final RecyclerViewController<T> mQueryController;
    private final Callback mCallback;

    public interface Callback {
        void onItemInserted();
    }

    public QueryAdapter(LayerClient client, Query<T> query, Callback callback) {
        // Registers this adapter as the controller's callback, so every result change lands in the
        // onQuery methods below. Building the controller does not run the query.
        mQueryController = client.newRecyclerViewController(query, null, this);
        mCallback = callback;
    }

    /**
     * Runs the query again and shows its results.
     */
    public void refresh() {
        mQueryController.execute();
    }

    /**
     * Position must lie within 0 to getItemCount() - 1 of the controller's current results.
     */
    public T getItem(int position) {
        return mQueryController.getItem(position);
    }

    @Override
    public int getItemCount() {
        return mQueryController.getItemCount();
    }

    @Override
    public void onBindViewHolder(VH viewHolder, int position) {
        // Turns RecyclerView's position-based binding into item-based binding, so subclasses never
        // index the results themselves.
        onBindViewHolder(viewHolder, getItem(position));
    }

    public abstract void onBindViewHolder(VH viewHolder, T item);

    @Override
    public void onQueryDataSetChanged(RecyclerViewController controller) {
        notifyDataSetChanged();
    }

    @Override
    public void onQueryItemChanged(RecyclerViewController controller, int position) {
        notifyItemChanged(position);
    }

    @Override
    public void onQueryItemRangeChanged(RecyclerViewController controller, int positionStart, int itemCount) {
        notifyItemRangeChanged(positionStart, itemCount);
    }

    @Override
    public void onQueryItemInserted(RecyclerViewController controller, int position) {
        notifyItemInserted(position);
        // The callback is optional and fires only after inserts. Changes, removals and moves never
        // reach it.
        if (mCallback != null) mCallback.onItemInserted();
    }

    @Override
    public void onQueryItemRangeInserted(RecyclerViewController controller, int positionStart, int itemCount) {
        notifyItemRangeInserted(positionStart, itemCount);
        if (mCallback != null) mCallback.onItemInserted();
    }

    @Override
    public void onQueryItemRemoved(RecyclerViewController controller, int position) {
        notifyItemRemoved(position);
    }

    @Override
    public void onQueryItemRangeRemoved(RecyclerViewController controller, int positionStart, int itemCount) {
        notifyItemRangeRemoved(positionStart, itemCount);
    }

    @Override
    public void onQueryItemMoved(RecyclerViewController controller, int fromPosition, int toPosition) {
        notifyItemMoved(fromPosition, toPosition);
    }
}
