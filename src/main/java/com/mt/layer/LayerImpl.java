package com.mt.layer;

import android.content.Context;

import com.layer.atlas.provider.ParticipantProvider;
import com.layer.sdk.LayerClient;
import com.layer.sdk.messaging.Message;
import com.layer.sdk.messaging.MessagePart;
import com.mt.umbrella.ChatMessageActivity;
import com.mt.umbrella.InitApplication;
import com.mt.umbrella.R;

import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class LayerImpl {

    private static String LayerAppID = "layer:///apps/staging/YOUR_LAYER_APP_ID";

    private static final String GCM_SENDER_ID = "YOUR_GCM_SENDER_ID";

    /**
     * LayerClient is the entry point to the Layer SDK. A LayerClient object manages a connection
     * between your application and the Layer service as well as provides an interface to the
     * Messaging and Atlas objects.
     */
    private static LayerClient mLayerClient;

    /**
     * These are static and created once, so repeated initialize calls never register a second
     * listener with the client.
     */
    private static MyConnectionListener connectionListener;
    private static MyAuthenticationListener authenticationListener;

    // Override point - verify and return true or false
    public static boolean hasValidAppID() {
        return ! LayerAppID.equals("LAYER_APP_ID");
    }

    /**
     * Safe to call repeatedly. The client, the listeners and the connect request are each set up
     * only when they are still missing.
     */
    public static void initialize(Context context) {
        // The client is created once and only when hasValidAppID passes. The application context
        // is used because a static field holding an Activity would keep that Activity alive.
        if (mLayerClient == null && hasValidAppID()) {
            LayerClient.Options options = new LayerClient.Options()
                    .broadcastPushInForeground(true)
                    .googleCloudMessagingSenderId(GCM_SENDER_ID);

            // Initializes a new LayerClient, Messaging and Atlas objects. Note: This does not trigger
            // network connectivity.  Instead it will load any previous state from the disk.
            mLayerClient = LayerClient.newInstance(context.getApplicationContext(), LayerAppID, options);
        }

        if (mLayerClient != null) {

            if (connectionListener == null) {
                connectionListener = new MyConnectionListener();
                // All incoming events will notify the ConnectionListener
                // Handles Layer connection events (e.g connect, disconnect, error).
                mLayerClient.registerConnectionListener(connectionListener);
            }
            if (authenticationListener == null) {
                authenticationListener = new MyAuthenticationListener();
                // Handles Layer authentication events (e.g. challenge, authenticated, deauthenticated).
                mLayerClient.registerAuthenticationListener(authenticationListener);
            }
            // Connects only when not already connected, so a repeat initialize does not restart a
            // live connection.
            if (!mLayerClient.isConnected()) {
                // Attempt to connect to the Layer service when not yet connected.
                mLayerClient.connect();
            }




        }
    }

    /**
     * Does nothing until initialize has created the client.
     */
    public static void connectClient() {
        if (mLayerClient != null)
            mLayerClient.connect();
    }

    public static void authenticateUser() {
        if (mLayerClient != null)
            mLayerClient.authenticate();
    }

    public static boolean isConnected() {
        return mLayerClient!=null ? mLayerClient.isConnected() : false;
    }

    public static boolean isAuthenticated() {
        return mLayerClient!=null ? mLayerClient.isAuthenticated() : false;
    }

    /**
     * Does nothing until initialize has created the listeners, so call it again after initialize.
     * Both listeners get the same callbacks object.
     */
    public static void setContext(LayerCallbacks callbacks) {
        if (connectionListener != null)
            connectionListener.setActiveContext(callbacks);

        if (authenticationListener != null)
            authenticationListener.setActiveContext(callbacks);
    }

    public static String getLayerAppID() {
        return LayerAppID;
    }

    public static LayerClient getLayerClient() {
        return mLayerClient;
    }

    /**
     * Joins every text/plain part in order and skips other types. For example, parts "Hi " (text),
     * an image and "there" (text) give "Hi there". A null message gives "".
     */
    public static String getMessageText(Message msg) {
        String msgContent = "";
        if (msg != null) {
            List<MessagePart> parts = msg.getMessageParts();
            for (MessagePart part : parts) {
                try {
                    if (part.getMimeType().equals(ChatMessageActivity.MIME_TYPE_TEXT)) {
                        // UTF-8 is a charset every Java platform must support, so the empty catch
                        // is not expected to run.
                        msgContent += new String(part.getData(), "UTF-8");
                    }
                } catch (UnsupportedEncodingException e) {
                }
            }
        }
        return msgContent;
    }

    public static String getMessageText(List<MessagePart> msg) {
        String msgContent = "";
        if (msg != null) {
            for (MessagePart part : msg) {
                try {
                    if (part.getMimeType().equals(ChatMessageActivity.MIME_TYPE_TEXT)) {
                        msgContent += new String(part.getData(), "UTF-8");
                    }
                } catch (UnsupportedEncodingException e) {
                }
            }
        }
        return msgContent;
    }

    /**
     * A null message or a missing sent time gives the "just now" string.
     */
    public static String getReceivedAtTime(Message msg) {
        String dateString = InitApplication.getInstance().getString(R.string.str_timeformat_justnow);
        if (msg!=null && msg.getSentAt() != null) {
            dateString = getReceivedAtTime(msg.getSentAt());
        }
        return dateString;
    }

    /**
     * A null date gives "", unlike the Message overload.
     */
    public static String getReceivedAtTime(Date date) {
        String dateString = "";
        if (date!=null) {
            dateString = stringFromTimestamp(date.getTime());
        }
        return dateString;
    }

    /**
     * Earlier today gives hh:mm, which is a 12-hour clock with no AM/PM, so 16:20 shows as 04:20.
     * Earlier this week gives the weekday name. Earlier this year gives MM-dd, and earlier years
     * give yyyy-MM-dd.
     */
    public static String stringFromTimestamp(long timestamp) {
        Calendar date = Calendar.getInstance();
        date.setTimeInMillis(timestamp);

        Calendar now = Calendar.getInstance();

        // A time equal to now or later, such as one from a device with a skewed clock, shows as
        // "just now".
        if (date.getTimeInMillis() >= now.getTimeInMillis()) {
            // Future date
            return InitApplication.getInstance().getString(R.string.str_timeformat_justnow);
        } else if (date.get(Calendar.YEAR) != now.get(Calendar.YEAR)) {
            // Different year; show "2014-06-12"
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
            return simpleDateFormat.format(date.getTime());
        } else if (date.get(Calendar.DAY_OF_YEAR) != now.get(Calendar.DAY_OF_YEAR)) {
            // Same year; different day
            if (date.get(Calendar.WEEK_OF_YEAR) == now.get(Calendar.WEEK_OF_YEAR)) {
                // Same week; show day of week M-T-W-T-F-S-S
                SimpleDateFormat simpleDateFormat = new SimpleDateFormat("EEEE");
                return simpleDateFormat.format(date.getTime());
            } else {
                // Different week; show "06-12" (MM-dd)
                SimpleDateFormat simpleDateFormat = new SimpleDateFormat("MM-dd");
                return simpleDateFormat.format(date.getTime());
            }
        } else {
            // Same day; show time like "04:20"
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("hh:mm");
            return simpleDateFormat.format(date.getTime());
        }
    }

    // Override point - return a ParticipantProvider
    private static UserParticipantProvider sParticipantProvider;
    /**
     * Created on the first call and reused after that. Construction reads pinned users
     * synchronously and requires a logged-in current user.
     */
    public static ParticipantProvider getParticipantProvider() {
        if (sParticipantProvider == null) {
            sParticipantProvider = new UserParticipantProvider(InitApplication.getInstance());
        }
        return sParticipantProvider;
    }

}
