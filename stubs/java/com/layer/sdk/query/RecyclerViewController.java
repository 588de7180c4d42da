// Stand-in for the messaging service SDK (a chat service is not to be had here): one in-process
// store of conversations and messages, shared by every LayerClient in the process.
// Keeps a query's result up to date: execute() runs it, and every change of the store runs it
// again and tells the callback what was inserted, removed or changed (or that all changed).
package com.layer.sdk.query;

import com.layer.sdk.LayerClient;

import java.util.ArrayList;
import java.util.List;

public class RecyclerViewController<T> {
    public interface Callback {
        void onQueryDataSetChanged(RecyclerViewController controller);

        void onQueryItemChanged(RecyclerViewController controller, int position);

        void onQueryItemRangeChanged(RecyclerViewController controller, int positionStart, int itemCount);

        void onQueryItemInserted(RecyclerViewController controller, int position);

        void onQueryItemRangeInserted(RecyclerViewController controller, int positionStart, int itemCount);

        void onQueryItemRemoved(RecyclerViewController controller, int position);

        void onQueryItemRangeRemoved(RecyclerViewController controller, int positionStart, int itemCount);

        void onQueryItemMoved(RecyclerViewController controller, int fromPosition, int toPosition);
    }

    private final LayerClient client;
    private final Query<T> query;
    private final Callback callback;
    private List<T> items = new ArrayList<T>();
    private List<Long> versions = new ArrayList<Long>();
    private boolean executed;

    public RecyclerViewController(LayerClient client, Query<T> query, Callback callback) {
        this.client = client;
        this.query = query;
        this.callback = callback;
    }

    public void execute() {
        if (!executed) client.addController(this);
        executed = true;
        items = client.executeQuery(query);
        versions = client.versionsOf(items);
        callback.onQueryDataSetChanged(this);
    }

    /** Called by the store after each change. */
    public void update() {
        if (!executed) return;
        List<T> fresh = client.executeQuery(query);
        List<Long> freshVersions = client.versionsOf(fresh);
        List<T> old = items;
        List<Long> oldVersions = versions;
        items = fresh;
        versions = freshVersions;
        if (old.isEmpty() && fresh.isEmpty()) return;
        if (isSubsequence(old, fresh)) {
            int j = 0;
            for (int i = 0; i < fresh.size(); i++) {
                if (j < old.size() && old.get(j).equals(fresh.get(i))) {
                    if (!oldVersions.get(j).equals(freshVersions.get(i))) callback.onQueryItemChanged(this, i);
                    j++;
                } else {
                    callback.onQueryItemInserted(this, i);
                }
            }
        } else if (isSubsequence(fresh, old)) {
            for (int i = old.size() - 1; i >= 0; i--) {
                if (!fresh.contains(old.get(i))) callback.onQueryItemRemoved(this, i);
            }
        } else {
            callback.onQueryDataSetChanged(this);
        }
    }

    private static <T> boolean isSubsequence(List<T> part, List<T> whole) {
        int j = 0;
        for (int i = 0; i < whole.size() && j < part.size(); i++) if (whole.get(i).equals(part.get(j))) j++;
        return j == part.size();
    }

    public int getItemCount() {
        return items.size();
    }

    public T getItem(int position) {
        return position >= 0 && position < items.size() ? items.get(position) : null;
    }
}
