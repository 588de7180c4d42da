// Stand-in for the messaging service UI kit (comes with the chat SDK stand-in).
// Lists the authenticated user's conversations, newest first: the other participants' names
// (from the ParticipantProvider) and the last message's text. A tap calls onConversationClick; a
// long press onConversationLongClick and, unless that consumed it, onDeleteConversationClick.
package com.layer.atlas.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.layer.atlas.provider.Participant;
import com.layer.atlas.provider.ParticipantProvider;
import com.layer.sdk.LayerClient;
import com.layer.sdk.messaging.Conversation;
import com.layer.sdk.messaging.Message;
import com.layer.sdk.messaging.MessagePart;
import com.layer.sdk.query.Query;
import com.layer.sdk.query.RecyclerViewController;
import com.layer.sdk.query.SortDescriptor;

import java.nio.charset.StandardCharsets;

public class AtlasConversationsAdapter extends RecyclerView.Adapter<AtlasConversationsAdapter.ViewHolder>
        implements RecyclerViewController.Callback {

    public interface OnConversationClickListener {
        void onConversationClick(AtlasConversationsAdapter adapter, Conversation conversation);

        boolean onConversationLongClick(AtlasConversationsAdapter adapter, Conversation conversation);

        boolean onDeleteConversationClick(int position, Conversation conversation);
    }

    private final LayerClient layerClient;
    private final ParticipantProvider participantProvider;
    private final RecyclerViewController<Conversation> controller;
    private OnConversationClickListener listener;

    public AtlasConversationsAdapter(LayerClient layerClient, ParticipantProvider participantProvider) {
        this.layerClient = layerClient;
        this.participantProvider = participantProvider;
        controller = layerClient.newRecyclerViewController(Query.builder(Conversation.class)
                .sortDescriptor(new SortDescriptor(Conversation.Property.LAST_MESSAGE_SENT_AT, SortDescriptor.Order.DESCENDING))
                .build(), null, this);
    }

    public void setOnConversationClickListener(OnConversationClickListener listener) {
        this.listener = listener;
    }

    public void refresh() {
        controller.execute();
    }

    public Conversation getItem(int position) {
        return controller.getItem(position);
    }

    @Override
    public int getItemCount() {
        return controller.getItemCount();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        Context context = parent.getContext();
        LinearLayout row = new LinearLayout(context);
        row.setOrientation(LinearLayout.VERTICAL);
        int padding = (int) (12 * context.getResources().getDisplayMetrics().density);
        row.setPadding(padding, padding, padding, padding);
        row.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        TextView title = new TextView(context);
        TextView lastMessage = new TextView(context);
        row.addView(title);
        row.addView(lastMessage);
        return new ViewHolder(row, title, lastMessage);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        final Conversation conversation = controller.getItem(position);
        StringBuilder names = new StringBuilder();
        // Rows show only names and text; the real rows also show avatars and the last message
        // time.
        for (String id : conversation.getParticipants()) {
            if (id.equals(layerClient.getAuthenticatedUserId())) continue;
            Participant participant = participantProvider.getParticipant(id);
            if (names.length() > 0) names.append(", ");
            names.append(participant != null ? participant.getName() : id);
        }
        holder.title.setText(names);
        holder.lastMessage.setText(text(conversation.getLastMessage()));
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) listener.onConversationClick(AtlasConversationsAdapter.this, conversation);
            }
        });
        holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (listener == null) return false;
                if (listener.onConversationLongClick(AtlasConversationsAdapter.this, conversation)) return true;
                listener.onDeleteConversationClick(holder.getAdapterPosition(), conversation);
                return true;
            }
        });
    }

    private static String text(Message message) {
        StringBuilder text = new StringBuilder();
        if (message != null) {
            for (MessagePart part : message.getMessageParts()) {
                if ("text/plain".equals(part.getMimeType())) text.append(new String(part.getData(), StandardCharsets.UTF_8));
            }
        }
        return text.toString();
    }

    @Override public void onQueryDataSetChanged(RecyclerViewController c) { notifyDataSetChanged(); }
    @Override public void onQueryItemChanged(RecyclerViewController c, int position) { notifyItemChanged(position); }
    @Override public void onQueryItemRangeChanged(RecyclerViewController c, int start, int count) { notifyItemRangeChanged(start, count); }
    @Override public void onQueryItemInserted(RecyclerViewController c, int position) { notifyItemInserted(position); }
    @Override public void onQueryItemRangeInserted(RecyclerViewController c, int start, int count) { notifyItemRangeInserted(start, count); }
    @Override public void onQueryItemRemoved(RecyclerViewController c, int position) { notifyItemRemoved(position); }
    @Override public void onQueryItemRangeRemoved(RecyclerViewController c, int start, int count) { notifyItemRangeRemoved(start, count); }
    @Override public void onQueryItemMoved(RecyclerViewController c, int from, int to) { notifyItemMoved(from, to); }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final TextView title;
        final TextView lastMessage;

        ViewHolder(View itemView, TextView title, TextView lastMessage) {
            super(itemView);
            this.title = title;
            this.lastMessage = lastMessage;
        }
    }
}
