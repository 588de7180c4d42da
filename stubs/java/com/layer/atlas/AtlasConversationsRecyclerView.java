// Stand-in for the messaging service UI kit (comes with the chat SDK stand-in).
// A RecyclerView of the authenticated user's conversations (AtlasConversationsAdapter);
// doDeleteConversation(position) deletes that conversation for all participants.
package com.layer.atlas;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

import com.layer.atlas.adapters.AtlasConversationsAdapter;
import com.layer.atlas.provider.ParticipantProvider;
import com.layer.sdk.LayerClient;
import com.layer.sdk.messaging.Conversation;
import com.squareup.picasso.Picasso;

public class AtlasConversationsRecyclerView extends RecyclerView {
    private AtlasConversationsAdapter adapter;

    public AtlasConversationsRecyclerView(Context context) {
        super(context);
    }

    public AtlasConversationsRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * picasso goes unused, so no avatars show; the real kit loads participant avatars with it.
     */
    public AtlasConversationsRecyclerView init(LayerClient layerClient, ParticipantProvider participantProvider, Picasso picasso) {
        setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
        adapter = new AtlasConversationsAdapter(layerClient, participantProvider);
        setAdapter(adapter);
        adapter.refresh();
        return this;
    }

    /**
     * count is ignored; the real kit fetches that many past messages per conversation.
     */
    public AtlasConversationsRecyclerView setInitialHistoricMessagesToFetch(long count) {
        return this;
    }

    public AtlasConversationsRecyclerView setOnConversationClickListener(AtlasConversationsAdapter.OnConversationClickListener listener) {
        adapter.setOnConversationClickListener(listener);
        return this;
    }

    public void doDeleteConversation(int position) {
        Conversation conversation = adapter.getItem(position);
        if (conversation != null) conversation.delete(LayerClient.DeletionMode.ALL_PARTICIPANTS);
    }
}
