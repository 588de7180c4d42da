// Stand-in for the messaging service SDK (a chat service is not to be had here): one in-process
// store of conversations and messages, shared by every LayerClient in the process. A client
// connects, is authenticated through a challenge that the app answers with its user's id (the
// stand-in trusts it), sees the conversations that user takes part in and their messages, and
// tells its listeners and the RecyclerViewControllers of every change on the main looper.
package com.layer.sdk;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.layer.sdk.exceptions.LayerException;
import com.layer.sdk.listeners.LayerAuthenticationListener;
import com.layer.sdk.listeners.LayerConnectionListener;
import com.layer.sdk.messaging.Conversation;
import com.layer.sdk.messaging.ConversationOptions;
import com.layer.sdk.messaging.Message;
import com.layer.sdk.messaging.MessageOptions;
import com.layer.sdk.messaging.MessagePart;
import com.layer.sdk.query.Query;
import com.layer.sdk.query.RecyclerViewController;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.UUID;

public class LayerClient {
    public enum DeletionMode { ALL_PARTICIPANTS }

    public static class Options {
        /**
         * These have no effect here; in the real SDK both configure push notifications.
         */
        public Options broadcastPushInForeground(boolean broadcast) {
            return this;
        }

        public Options googleCloudMessagingSenderId(String senderId) {
            return this;
        }
    }

    // the store, shared by every client in the process
    private static final List<Conversation> conversations = new ArrayList<Conversation>();
    private static final List<Message> messages = new ArrayList<Message>();
    private static final List<WeakReference<RecyclerViewController<?>>> controllers =
            new ArrayList<WeakReference<RecyclerViewController<?>>>();

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<LayerConnectionListener> connectionListeners = new ArrayList<LayerConnectionListener>();
    private final List<LayerAuthenticationListener> authenticationListeners = new ArrayList<LayerAuthenticationListener>();
    private volatile boolean connected;
    private volatile String userId;
    private String nonce;

    /**
     * appId and options are ignored and nothing leaves the process; the real factory builds a
     * client for that app that syncs with the service.
     */
    public static LayerClient newInstance(Context context, String appId, Options options) {
        return new LayerClient();
    }

    public void registerConnectionListener(LayerConnectionListener listener) {
        if (!connectionListeners.contains(listener)) connectionListeners.add(listener);
    }

    public void registerAuthenticationListener(LayerAuthenticationListener listener) {
        if (!authenticationListeners.contains(listener)) authenticationListeners.add(listener);
    }

    public boolean isConnected() {
        return connected;
    }

    public boolean isAuthenticated() {
        return userId != null;
    }

    public String getAuthenticatedUserId() {
        return userId;
    }

    /**
     * Always succeeds on the next main-looper turn; the real connect opens a network connection
     * and can report onConnectionError to the listeners.
     */
    public void connect() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                connected = true;
                for (LayerConnectionListener l : new ArrayList<LayerConnectionListener>(connectionListeners)) l.onConnectionConnected(LayerClient.this);
            }
        });
    }

    public void disconnect() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                connected = false;
                for (LayerConnectionListener l : new ArrayList<LayerConnectionListener>(connectionListeners)) l.onConnectionDisconnected(LayerClient.this);
            }
        });
    }

    /** Starts authentication: the listeners get a challenge to answer. */
    public void authenticate() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (!connected) {
                    authenticationFailed("not connected");
                    return;
                }
                nonce = UUID.randomUUID().toString();
                for (LayerAuthenticationListener l : new ArrayList<LayerAuthenticationListener>(authenticationListeners)) l.onAuthenticationChallenge(LayerClient.this, nonce);
            }
        });
    }

    /** The answer to the challenge: the identity (the app's user id) that the stand-in trusts. */
    public void answerAuthenticationChallenge(final String identity) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (nonce == null || identity == null || identity.isEmpty()) {
                    authenticationFailed("no challenge to answer, or no identity");
                    return;
                }
                nonce = null;
                userId = identity;
                for (LayerAuthenticationListener l : new ArrayList<LayerAuthenticationListener>(authenticationListeners)) l.onAuthenticated(LayerClient.this, identity);
                changed();
            }
        });
    }

    private void authenticationFailed(String why) {
        for (LayerAuthenticationListener l : new ArrayList<LayerAuthenticationListener>(authenticationListeners)) l.onAuthenticationError(this, new LayerException(why));
    }

    /**
     * Only forgets the user; the real deauthenticate also clears that user's locally stored data.
     */
    public void deauthenticate() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                userId = null;
                for (LayerAuthenticationListener l : new ArrayList<LayerAuthenticationListener>(authenticationListeners)) l.onDeauthenticated(LayerClient.this);
                changed();
            }
        });
    }

    public Conversation newConversation(ConversationOptions options, String... participantIds) {
        if (userId == null) throw new LayerException("not authenticated");
        List<String> participants = new ArrayList<String>(Arrays.asList(participantIds));
        if (!participants.contains(userId)) participants.add(0, userId);
        synchronized (LayerClient.class) {
            if (options == null || options.isDistinct()) {
                for (Conversation c : conversations) {
                    if (c.getParticipants().size() == participants.size() && c.getParticipants().containsAll(participants)) {
                        return c.forClient(this);
                    }
                }
            }
            Conversation conversation = new Conversation(this, participants);
            conversations.add(conversation);
            changed();
            return conversation;
        }
    }

    public MessagePart newMessagePart(String text) {
        return new MessagePart("text/plain", text.getBytes(StandardCharsets.UTF_8));
    }

    public MessagePart newMessagePart(String mimeType, byte[] data) {
        return new MessagePart(mimeType, data);
    }

    public MessagePart newMessagePart(String mimeType, InputStream stream, long size) {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream((int) Math.max(0, size));
            byte[] buffer = new byte[8192];
            for (int n; (n = stream.read(buffer)) > 0; ) out.write(buffer, 0, n);
            stream.close();
            return new MessagePart(mimeType, out.toByteArray());
        } catch (IOException e) {
            throw new LayerException("could not read the part: " + e.getMessage());
        }
    }

    public Message newMessage(MessageOptions options, List<MessagePart> parts) {
        return new Message(options, parts);
    }

    public Message newMessage(MessagePart... parts) {
        return new Message(new MessageOptions(), Arrays.asList(parts));
    }

    public Conversation getConversation(Uri id) {
        for (Conversation c : visibleConversations()) if (c.getId().equals(id)) return c;
        return null;
    }

    public Message getMessage(Uri id) {
        for (Message m : visibleMessages()) if (m.getId().equals(id)) return m;
        return null;
    }

    public <T> List<Uri> executeQueryForIds(Query<T> query) {
        List<Uri> ids = new ArrayList<Uri>();
        for (T item : executeQuery(query)) {
            ids.add(item instanceof Conversation ? ((Conversation) item).getId() : ((Message) item).getId());
        }
        return ids;
    }

    @SuppressWarnings("unchecked")
    public <T> List<T> executeQuery(Query<T> query) {
        List<?> candidates = query.getQueryClass() == Conversation.class ? visibleConversations()
                : query.getQueryClass() == Message.class ? visibleMessages() : new ArrayList<Object>();
        return query.run((List<T>) candidates);
    }

    public <T> RecyclerViewController<T> newRecyclerViewController(Query<T> query, Collection<String> updateAttributes,
                                                                   RecyclerViewController.Callback callback) {
        return new RecyclerViewController<T>(this, query, callback);
    }

    /** Called by RecyclerViewController.execute: it hears of every later change. */
    public void addController(RecyclerViewController<?> controller) {
        synchronized (LayerClient.class) {
            controllers.add(new WeakReference<RecyclerViewController<?>>(controller));
        }
    }

    /** What tells two states of the same item apart (a conversation's message count). */
    public List<Long> versionsOf(List<?> items) {
        List<Long> versions = new ArrayList<Long>();
        for (Object item : items) versions.add(item instanceof Conversation ? ((Conversation) item).getVersion() : 0L);
        return versions;
    }

    /** Called by Conversation.send. */
    public void stored(Message message) {
        synchronized (LayerClient.class) {
            messages.add(message);
        }
        changed();
    }

    /** Called by Conversation.delete: the conversation and its messages leave the store. */
    public void removed(Conversation conversation) {
        synchronized (LayerClient.class) {
            conversations.remove(conversation);
            List<Message> kept = new ArrayList<Message>();
            for (Message m : messages) if (!conversation.equals(m.getConversation())) kept.add(m);
            messages.clear();
            messages.addAll(kept);
        }
        changed();
    }

    private List<Conversation> visibleConversations() {
        List<Conversation> result = new ArrayList<Conversation>();
        String user = userId;
        if (user == null) return result;
        synchronized (LayerClient.class) {
            for (Conversation c : conversations) if (c.getParticipants().contains(user)) result.add(c.forClient(this));
        }
        return result;
    }

    private List<Message> visibleMessages() {
        List<Message> result = new ArrayList<Message>();
        String user = userId;
        if (user == null) return result;
        synchronized (LayerClient.class) {
            for (Message m : messages) if (m.getConversation().getParticipants().contains(user)) result.add(m);
        }
        return result;
    }

    private static void changed() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                List<RecyclerViewController<?>> live = new ArrayList<RecyclerViewController<?>>();
                synchronized (LayerClient.class) {
                    for (int i = controllers.size() - 1; i >= 0; i--) {
                        RecyclerViewController<?> c = controllers.get(i).get();
                        if (c == null) controllers.remove(i);
                        else live.add(0, c);
                    }
                }
                for (RecyclerViewController<?> c : live) c.update();
            }
        });
    }
}
