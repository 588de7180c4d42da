/*
 * Checks which row type MessageQueryAdapter gives each message and when a row shows its time
 * label. The test authenticates a Layer client, sends four messages with chosen part mime types,
 * overwrites their sent times with chosen gaps, then binds the adapter to a laid-out RecyclerView
 * and reads the type and label visibility of each row. The expectations show that a gap of exactly
 * five minutes hides the label while one millisecond more shows it.
 */
package com.mt.adapters;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.layer.sdk.LayerClient;
import com.layer.sdk.exceptions.LayerException;
import com.layer.sdk.listeners.LayerAuthenticationListener;
import com.layer.sdk.messaging.Conversation;
import com.layer.sdk.messaging.ConversationOptions;
import com.layer.sdk.messaging.Message;
import com.layer.sdk.messaging.MessagePart;
import com.mt.umbrella.AppTestSupport;
import com.mt.umbrella.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MessageQueryAdapterTest {

    @After
    public void tearDown() throws Exception {
        // Clears process-wide state so the next test starts fresh.
        AppTestSupport.resetProcessState();
    }

    private static MessagePart part(String mime) {
        // The one-byte body is a placeholder; only the mime type matters to these checks.
        return new MessagePart(mime, "x".getBytes(StandardCharsets.UTF_8));
    }

    /** The sender's clock: when the message was sent. */
    private static void sentAt(Message message, long time) throws Exception {
        // Reflection sets the private sentAt field to the time the test chose.
        Field field = Message.class.getDeclaredField("sentAt");
        field.setAccessible(true);
        field.set(message, new Date(time));
    }

    @Test
    public void rowTypesAndTimeLabelsFollowThePartsAndTheGaps() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        LayerClient client = LayerClient.newInstance(activity, "rules", new LayerClient.Options());
        client.registerAuthenticationListener(new LayerAuthenticationListener() {
            @Override public void onAuthenticated(LayerClient c, String userId) { }
            @Override public void onDeauthenticated(LayerClient c) { }
            // Answers every challenge with a fixed token, so authenticate can finish without a
            // server.
            @Override public void onAuthenticationChallenge(LayerClient c, String nonce) { c.answerAuthenticationChallenge("rules-user"); }
            @Override public void onAuthenticationError(LayerClient c, LayerException e) { }
        });
        client.connect();
        client.authenticate();
        // Runs the queued main-thread callbacks so connection and authentication complete before
        // messages are created.
        ShadowLooper.idleMainLooper();
        Conversation conversation = client.newConversation(new ConversationOptions().distinct(false), "someone");
        // Bodies in order: one text part; a jpeg with preview and size parts; two text parts; a
        // png with only a preview part.
        List<List<MessagePart>> bodies = Arrays.asList(
                Arrays.asList(part("text/plain")),
                Arrays.asList(part("image/jpeg"), part("image/jpeg+preview"), part("application/json+imageSize")),
                Arrays.asList(part("text/plain"), part("text/plain")),
                Arrays.asList(part("image/png"), part("image/png+preview")));
        // Starting an hour back keeps all four times in the past; the last one is about 16 minutes
        // after start.
        long start = System.currentTimeMillis() - 3600000;
        // Gaps from one message to the next: 360000 ms is six minutes, 300000 ms is exactly five,
        // and 300001 ms is just over five.
        long[] times = {start, start + 360000, start + 660000, start + 960001};
        for (int i = 0; i < bodies.size(); i++) {
            Message message = client.newMessage(null, bodies.get(i));
            conversation.send(message);
            // Set after send, so any time that send assigns is overwritten by the chosen one.
            sentAt(message, times[i]);
        }
        ShadowLooper.idleMainLooper();

        RecyclerView list = new RecyclerView(activity);
        list.setLayoutManager(new LinearLayoutManager(activity));
        MessageQueryAdapter adapter = new MessageQueryAdapter(activity, client, list, conversation, null, null);
        list.setAdapter(adapter);
        adapter.refresh();
        // The jpeg body is expected as an image row; the png body, which has no size part, is
        // expected as a text row.
        int[] types = {MessageQueryAdapter.VIEW_TYPE_TEXT, MessageQueryAdapter.VIEW_TYPE_IMAGE,
                MessageQueryAdapter.VIEW_TYPE_TEXT, MessageQueryAdapter.VIEW_TYPE_TEXT};
        // Lays the list out tall enough to bind all four rows; findViewHolderForAdapterPosition
        // only finds rows that have been laid out.
        AppTestSupport.layout(list, 4000);
        // the first row, a gap of six minutes, of exactly five, and of just over five
        int[] labels = {View.VISIBLE, View.VISIBLE, View.GONE, View.VISIBLE};
        for (int i = 0; i < 4; i++) {
            assertEquals("row " + i, types[i], adapter.getItemViewType(i));
            View row = list.findViewHolderForAdapterPosition(i).itemView;
            assertEquals("label " + i, labels[i], row.findViewById(R.id.msg_cell_tv_time).getVisibility());
        }
    }
}
