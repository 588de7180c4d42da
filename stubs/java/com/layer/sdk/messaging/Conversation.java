// Stand-in for the messaging service SDK (a chat service is not to be had here): one in-process
// store of conversations and messages, shared by every LayerClient in the process.
// A conversation of its participants' user ids, as one client sees it: every client's object for
// the same conversation shares its state. send() stores the message with this client's user as
// sender, the sent time and the next position.
package com.layer.sdk.messaging;

import android.net.Uri;

import com.layer.sdk.LayerClient;
import com.layer.sdk.exceptions.LayerException;
import com.layer.sdk.query.Queryable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

public class Conversation {
    public enum Property implements Queryable {
        PARTICIPANTS, LAST_MESSAGE_SENT_AT;

        @Override
        public Object valueOf(Object item) {
            Conversation conversation = (Conversation) item;
            if (this == PARTICIPANTS) return conversation.state.participants;
            Message last = conversation.state.lastMessage;
            return last == null ? null : last.getSentAt();
        }
    }

    private static class State {
        final Uri id = Uri.parse("layer:///conversations/" + UUID.randomUUID());
        List<String> participants;
        long nextPosition;
        Message lastMessage;
    }

    private final LayerClient client;
    private final State state;

    public Conversation(LayerClient client, List<String> participants) {
        this.client = client;
        this.state = new State();
        state.participants = Collections.unmodifiableList(new ArrayList<String>(participants));
    }

    private Conversation(LayerClient client, State state) {
        this.client = client;
        this.state = state;
    }

    /** The same conversation as another client sees it. */
    public Conversation forClient(LayerClient other) {
        return other == client ? this : new Conversation(other, state);
    }

    public Uri getId() {
        return state.id;
    }

    public List<String> getParticipants() {
        return state.participants;
    }

    public Message getLastMessage() {
        return state.lastMessage;
    }

    /** Grows with every message sent, so a list can tell that the conversation changed. */
    public long getVersion() {
        return state.nextPosition;
    }

    public void send(Message message) {
        String sender = client.getAuthenticatedUserId();
        if (sender == null) throw new LayerException("not authenticated");
        synchronized (state) {
            message.sent(this, sender, state.nextPosition++);
            state.lastMessage = message;
        }
        client.stored(message);
    }

    /**
     * The mode is ignored here; in the SDK it chooses whether the deletion reaches every
     * participant or only this user.
     */
    public void delete(LayerClient.DeletionMode mode) {
        client.removed(this);
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof Conversation && ((Conversation) other).state == state;
    }

    @Override
    public int hashCode() {
        return state.id.hashCode();
    }
}
