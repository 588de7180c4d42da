// Stand-in for the messaging service SDK (a chat service is not to be had here): one in-process
// store of conversations and messages, shared by every LayerClient in the process.
// A message: its parts; once sent, its conversation, sender, sent time and position in the
// conversation.
package com.layer.sdk.messaging;

import android.net.Uri;

import com.layer.sdk.query.Queryable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.UUID;

public class Message {
    public enum Property implements Queryable {
        CONVERSATION, POSITION;

        @Override
        public Object valueOf(Object item) {
            Message message = (Message) item;
            switch (this) {
                case CONVERSATION: return message.conversation;
                default: return message.position;
            }
        }
    }

    private final Uri id = Uri.parse("layer:///messages/" + UUID.randomUUID());
    private final List<MessagePart> parts;
    private Conversation conversation;
    private Actor sender;
    private Date sentAt;
    private long position;

    /**
     * The options are never read here, so any push notification text set on them is lost.
     */
    public Message(MessageOptions options, List<MessagePart> parts) {
        this.parts = Collections.unmodifiableList(new ArrayList<MessagePart>(parts));
    }

    void sent(Conversation conversation, String senderId, long position) {
        this.conversation = conversation;
        this.sender = new Actor(senderId);
        this.sentAt = new Date();
        this.position = position;
    }

    public Uri getId() {
        return id;
    }

    public List<MessagePart> getMessageParts() {
        return parts;
    }

    public Conversation getConversation() {
        return conversation;
    }

    public Actor getSender() {
        return sender;
    }

    public Date getSentAt() {
        return sentAt;
    }
}
