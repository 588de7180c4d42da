/*
 * Exercises the chat screens end to end with two users on the backend. "me" is signed in through
 * ParseUser and has Bo as a friend, and each user gets a chat session: the app's own through
 * LayerImpl and a second LayerClient acting as Bo's phone. setUp must finish both authentications
 * and the friend lookup before any screen opens. The helpers let Bo send a message, tap a button
 * in an action sheet, and read the partner id a screen hands to ChatMessageActivity. Tests cover
 * the conversations list, the people picker, message bubbles and sending photos.
 */
package com.mt.umbrella;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.layer.sdk.LayerClient;
import com.layer.sdk.exceptions.LayerException;
import com.layer.sdk.listeners.LayerAuthenticationListener;
import com.layer.sdk.messaging.Conversation;
import com.layer.sdk.messaging.ConversationOptions;
import com.layer.sdk.messaging.Message;
import com.mt.adapters.MessageQueryAdapter;
import com.mt.helpful.Helpful;
import com.mt.layer.LayerImpl;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import javax.imageio.ImageIO;

/** Two signed-in users chat through the in-process chat stand-in: "me" in the app, "Bo" on another phone. */
@RunWith(RobolectricTestRunner.class)
public class ChatTest {
    /**
     * objectId of the signed-in user, also the id the app's chat session authenticates as.
     */
    private String me;
    /**
     * Bo's objectId, used as Bo's chat user id and as the id screens pass to open a chat with Bo.
     */
    private String bo;
    private LayerClient boPhone;

    @Before
    public void setUp() throws Exception {
        // Bo is registered first but never signed in on this phone; signing in "me" afterwards
        // leaves "me" as the current user.
        bo = AppTestSupport.registerUser(AppTestSupport.newEmail(), "pw", "Bo");
        me = AppTestSupport.signInNewUser("Me");
        // The friend relation is what lets the participant provider find Bo, which the next wait
        // depends on.
        AppTestSupport.addFriend(me, bo);
        Phone.bindBleService();
        LayerImpl.authenticateUser();
        // Polls until the app's chat session is authenticated as "me"; any other id, or none,
        // keeps waiting.
        AppTestSupport.waitFor("my chat session", () -> me.equals(LayerImpl.getLayerClient().getAuthenticatedUserId()));
        AppTestSupport.waitFor("my friends", () -> LayerImpl.getParticipantProvider().getParticipant(bo) != null);

        boPhone = LayerClient.newInstance(org.robolectric.RuntimeEnvironment.getApplication(), "other-phone", new LayerClient.Options());
        boPhone.registerAuthenticationListener(new LayerAuthenticationListener() {
            @Override public void onAuthenticated(LayerClient client, String userId) { }
            @Override public void onDeauthenticated(LayerClient client) { }
            // Answers the challenge with Bo's objectId, so this client is authenticated as Bo.
            @Override public void onAuthenticationChallenge(LayerClient client, String nonce) { client.answerAuthenticationChallenge(bo); }
            @Override public void onAuthenticationError(LayerClient client, LayerException exception) { }
        });
        // connect comes before authenticate, and the wait holds the test until Bo's session is
        // ready.
        boPhone.connect();
        boPhone.authenticate();
        AppTestSupport.waitFor("Bo's chat session", boPhone::isAuthenticated);
    }

    @After
    public void tearDown() throws Exception {
        AppTestSupport.resetProcessState();
    }

    private Conversation boWrites(String text) {
        // distinct(true) asks for the one conversation between Bo and "me", so repeated calls do
        // not start new conversations.
        Conversation conversation = boPhone.newConversation(new ConversationOptions().distinct(true), me);
        conversation.send(boPhone.newMessage(null, Collections.singletonList(boPhone.newMessagePart(text))));
        // Idling delivers the new message to listeners on the app's main looper.
        ShadowLooper.idleMainLooper();
        return conversation;
    }

    private static void tapSheetButton(Activity activity, String title) {
        // The sheet is looked up by the tag "actionSheet"; its buttons are the children of the
        // first view inside the dialog's content, and every button whose text matches is clicked.
        DialogFragment sheet = (DialogFragment) ((android.support.v4.app.FragmentActivity) activity)
                .getSupportFragmentManager().findFragmentByTag("actionSheet");
        ViewGroup buttons = (ViewGroup) ((ViewGroup) sheet.getDialog().findViewById(android.R.id.content)).getChildAt(0);
        for (int i = 0; i < buttons.getChildCount(); i++) {
            if (title.equals(((Button) buttons.getChildAt(i)).getText().toString())) buttons.getChildAt(i).performClick();
        }
        ShadowLooper.idleMainLooper();
    }

    private static String chatPartner(Activity from) {
        // Takes the next started intent, requires it to open ChatMessageActivity and returns its
        // CONVERSATION_ID extra, which the tests compare with Bo's user id.
        Intent chat = shadowOf(from).getNextStartedActivity();
        assertEquals(ChatMessageActivity.class.getName(), chat.getComponent().getClassName());
        return chat.getStringExtra(Helpful.CONVERSATION_ID);
    }

    @Test
    public void theConversationsListShowsTheOtherUserAndLastMessageAndDeletesOnlyOnConfirm() {
        Conversation conversation = boWrites("hello from Bo");
        ConversationsActivity list = Robolectric.buildActivity(ConversationsActivity.class).setup().get();
        RecyclerView rows = (RecyclerView) list.findViewById(R.id.conversations_list);
        // Laying out at 800 px makes the RecyclerView create its rows so getChildAt(0) exists.
        AppTestSupport.layout(rows, 800);
        assertEquals(1, rows.getAdapter().getItemCount());
        ViewGroup row = (ViewGroup) rows.getChildAt(0);
        // The first child shows the other user's full name, "Bo" plus the "Test" last name; the
        // second shows the last message.
        assertEquals("Bo Test", ((TextView) row.getChildAt(0)).getText().toString());
        assertEquals("hello from Bo", ((TextView) row.getChildAt(1)).getText().toString());

        row.performClick();
        Intent open = shadowOf(list).getNextStartedActivity();
        // The list passes the conversation id under "layer-conversation-id"; MessagesListActivity
        // then starts the chat with Bo's user id and finishes.
        assertEquals(conversation.getId(), open.getParcelableExtra("layer-conversation-id"));
        MessagesListActivity entry = Robolectric.buildActivity(MessagesListActivity.class, open).setup().get();
        assertEquals(bo, chatPartner(entry));
        assertTrue(entry.isFinishing());

        row.performLongClick();
        ShadowLooper.idleMainLooper();
        // Cancel in the long-press sheet leaves the conversation in place, so a query still finds
        // exactly one.
        tapSheetButton(list, list.getString(R.string.cancelled));
        assertEquals(1, LayerImpl.getLayerClient().executeQueryForIds(
                com.layer.sdk.query.Query.builder(Conversation.class).build()).size());
        row.performLongClick();
        ShadowLooper.idleMainLooper();
        // Delete removes the conversation from the client and the adapter drops its row.
        tapSheetButton(list, list.getString(R.string.alert_button_delete));
        assertNull(LayerImpl.getLayerClient().getConversation(conversation.getId()));
        assertEquals(0, rows.getAdapter().getItemCount());
    }

    @Test
    public void aNewChatListsTheMatchingPeopleAndOpensTheChat() {
        ConversationsActivity list = Robolectric.buildActivity(ConversationsActivity.class).setup().get();
        // The top bar's right button opens the people picker.
        list.findViewById(R.id.topbar_right_btn).performClick();
        MessagesListActivity people = Robolectric.buildActivity(MessagesListActivity.class,
                shadowOf(list).getNextStartedActivity()).setup().get();
        ListView names = (ListView) people.findViewById(R.id.messages_list_participants);
        assertEquals("Bo Test", names.getAdapter().getItem(0));
        ((EditText) people.findViewById(R.id.messages_list_filter)).setText("zz");
        assertEquals(0, names.getAdapter().getCount());
        ((EditText) people.findViewById(R.id.messages_list_filter)).setText("bo");
        assertEquals(1, names.getAdapter().getCount());
        // Clicking position 0 with no view is enough for the picker to start the chat with that
        // person.
        names.performItemClick(null, 0, 0);
        assertEquals(bo, chatPartner(people));

        list.findViewById(R.id.conversation_btn_search).performClick();
        Intent search = shadowOf(list).getNextStartedActivity();
        // The search button opens the same picker with "layer-from_search" set, and it still lists
        // the one friend.
        assertTrue(search.getBooleanExtra("layer-from_search", false));
        MessagesListActivity searching = Robolectric.buildActivity(MessagesListActivity.class, search).setup().get();
        assertEquals(1, ((ListView) searching.findViewById(R.id.messages_list_participants)).getAdapter().getCount());

        // Given participant ids containing both users, the picker takes the one that is not "me",
        // starts the chat at once and finishes.
        Intent fromProfile = new Intent().putExtra("participantIds", new String[]{bo, me});
        MessagesListActivity direct = Robolectric.buildActivity(MessagesListActivity.class, fromProfile).setup().get();
        assertEquals(bo, chatPartner(direct));
        assertTrue(direct.isFinishing());
    }

    private ChatMessageActivity openChat() {
        // CONVERSATION_ID carries the partner's user id, so the chat opens with Bo directly.
        Intent intent = new Intent().putExtra(Helpful.CONVERSATION_ID, bo);
        return Robolectric.buildActivity(ChatMessageActivity.class, intent).setup().get();
    }

    private static View row(RecyclerView messages, int position) {
        // Layout runs before each lookup so the view holder for the position has been created.
        AppTestSupport.layout(messages, 800);
        return messages.findViewHolderForAdapterPosition(position).itemView;
    }

    @Test
    public void sentMessagesShowOnTheRightAndTheOtherUsersOnTheLeft() {
        // a group chat of the two and a third stays apart from theirs
        boPhone.newConversation(new ConversationOptions().distinct(false), me, "cy");
        ChatMessageActivity chat = openChat();
        assertEquals("Bo Test", ((TextView) chat.findViewById(R.id.toolbar_title)).getText().toString());
        View send = chat.findViewById(R.id.msg_bottom_btn_send);
        // The send button is hidden while the input is empty; typing shows it and hides the photo
        // button in its place.
        assertEquals(View.GONE, send.getVisibility());
        ((EditText) chat.findViewById(R.id.msg_bottom_et_content)).setText("hi Bo");
        assertEquals(View.VISIBLE, send.getVisibility());
        assertEquals(View.GONE, chat.findViewById(R.id.msg_bottom_btn_photo).getVisibility());
        send.performClick();
        ShadowLooper.idleMainLooper();
        // After sending, the input is cleared and the send button hides again.
        assertEquals("", ((EditText) chat.findViewById(R.id.msg_bottom_et_content)).getText().toString());
        assertEquals(View.GONE, send.getVisibility());

        boWrites("hi there");
        RecyclerView messages = (RecyclerView) chat.findViewById(R.id.msg_list);
        // Two messages in order: the one "me" sent, then Bo's reply.
        assertEquals(2, messages.getAdapter().getItemCount());
        TextView mine = (TextView) row(messages, 0).findViewById(R.id.msg_cell_tv_text);
        TextView theirs = (TextView) row(messages, 1).findViewById(R.id.msg_cell_tv_text);
        assertEquals("hi Bo", mine.getText().toString());
        // Own text sits to the right and the other user's text to the left, each centred
        // vertically.
        assertEquals(Gravity.RIGHT | Gravity.CENTER_VERTICAL, ((LinearLayout.LayoutParams) mine.getLayoutParams()).gravity);
        assertEquals("hi there", theirs.getText().toString());
        assertEquals(Gravity.LEFT | Gravity.CENTER_VERTICAL, ((LinearLayout.LayoutParams) theirs.getLayoutParams()).gravity);
        // The test expects the time label on the first row and not on the second.
        assertEquals(View.VISIBLE, row(messages, 0).findViewById(R.id.msg_cell_tv_time).getVisibility());
        assertEquals(View.GONE, row(messages, 1).findViewById(R.id.msg_cell_tv_time).getVisibility());
    }

    @Test
    public void aPhotoFromTheCameraOrTheGalleryIsSentWithItsPreviewAndSize() throws Exception {
        ChatMessageActivity chat = openChat();
        chat.findViewById(R.id.msg_bottom_btn_photo).performClick();
        ShadowLooper.idleMainLooper();
        // The take-photo button starts ACTION_IMAGE_CAPTURE with an EXTRA_OUTPUT file URI chosen
        // by the app.
        tapSheetButton(chat, chat.getString(R.string.str_take_photo));
        org.robolectric.shadows.ShadowActivity.IntentForResult camera = shadowOf(chat).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        Uri output = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // A 64×48 JPEG is written to that path as a camera would, and the result comes back with
        // no data, so the app must read the file it named.
        ImageIO.write(new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB), "jpg", new File(output.getPath()));
        // Both results are sent back with the same camera intent; the gallery result below also
        // carries data.
        shadowOf(chat).receiveResult(camera.intent, Activity.RESULT_OK, null);

        File picked = File.createTempFile("picked", ".png");
        ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "png", picked);
        chat.findViewById(R.id.msg_bottom_btn_photo).performClick();
        ShadowLooper.idleMainLooper();
        tapSheetButton(chat, chat.getString(R.string.str_photo_library));
        org.robolectric.shadows.ShadowActivity.IntentForResult gallery = shadowOf(chat).getNextStartedActivityForResult();
        // The gallery goes through a chooser, and its result data carries the picked 40×30 PNG's
        // file URI.
        assertEquals(Intent.ACTION_CHOOSER, gallery.intent.getAction());
        shadowOf(chat).receiveResult(gallery.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        ShadowLooper.idleMainLooper();

        RecyclerView messages = (RecyclerView) chat.findViewById(R.id.msg_list);
        assertEquals(2, messages.getAdapter().getItemCount());
        for (int i = 0; i < 2; i++) {
            // Both photo messages use the image view type and their rows contain the image view.
            assertEquals(MessageQueryAdapter.VIEW_TYPE_IMAGE, messages.getAdapter().getItemViewType(i));
            assertTrue(row(messages, i).findViewById(R.id.msg_cell_iv_img) != null);
        }
        List<Message> sent = LayerImpl.getLayerClient().executeQuery(com.layer.sdk.query.Query.builder(Message.class).build());
        // Each photo message has three parts in this order: the photo in its own type (JPEG from
        // the camera, PNG from the gallery), a JPEG preview, and JSON with its size.
        assertEquals(Arrays.asList("image/jpeg", "image/jpeg+preview", "application/json+imageSize"), mimeTypes(sent.get(0)));
        assertEquals(Arrays.asList("image/png", "image/jpeg+preview", "application/json+imageSize"), mimeTypes(sent.get(1)));
        // The size part of the 40×30 PNG reads width 40, height 30, orientation 0.
        assertEquals("{\"width\":40,\"height\":30,\"orientation\":0}", new String(sent.get(1).getMessageParts().get(2).getData(), "UTF-8"));
    }

    /**
     * Lists the MIME types of a message's parts in part order, for comparison with an expected
     * list.
     */
    private static List<String> mimeTypes(Message message) {
        List<String> types = new java.util.ArrayList<>();
        for (com.layer.sdk.messaging.MessagePart part : message.getMessageParts()) types.add(part.getMimeType());
        return types;
    }
}
