/*
 * Opens chats, either straight away or through a contact list. When the intent carries
 * participantIds or a layer-conversation-id, otherParticipant finds the other user, openChat
 * starts ChatMessageActivity and this activity finishes without showing anything. Otherwise a
 * filter box drives showParticipants, which refills two lists kept in the same order:
 * mParticipants for the click handler and mNames for the ListView adapter.
 */
package com.mt.umbrella;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;

import com.layer.atlas.provider.Participant;
import com.layer.sdk.messaging.Conversation;
import com.mt.helpful.Helpful;
import com.mt.layer.LayerImpl;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * 会话入口：带participantIds或layer-conversation-id时直接打开与对方的聊天；
 * 否则（新消息或从搜索进入）按输入筛选联系人，点击后打开聊天
 */
public class MessagesListActivity extends BaseAppActivity {

    /**
     * Same order as mNames, so a list position indexes both lists.
     */
    private final List<Participant> mParticipants = new ArrayList<Participant>();
    private final List<String> mNames = new ArrayList<String>();
    private ArrayAdapter<String> mAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A null here means the intent names no other user, and the contact list is shown instead.
        String otherUserId = otherParticipant(getIntent());
        if (otherUserId != null) {
            openChat(otherUserId);
            // Finishing stops the back button from returning to this empty screen.
            finish();
            return;
        }
        setContentView(R.layout.activity_messages_list);
        setupToolbar();
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbarTitle.setText(R.string.str_title_my_chats);
        mAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, mNames);
        ListView listView = (ListView) findViewById(R.id.messages_list_participants);
        listView.setAdapter(mAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Safe to index because showParticipants always rebuilds both lists together
                // before telling the adapter.
                openChat(mParticipants.get(position).getId());
            }
        });
        ((EditText) findViewById(R.id.messages_list_filter)).addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                showParticipants(s.toString());
            }
        });
        // Fills the list once with an empty filter before the user types anything.
        showParticipants("");
    }

    /**
     * 对方的用户id：participantIds中不是自己的一个，或会话中不是自己的参与者
     */
    private String otherParticipant(Intent intent) {
        // Used below to skip the signed-in user's own id.
        String self = LayerImpl.getLayerClient().getAuthenticatedUserId();
        List<String> ids = new ArrayList<String>();
        // participantIds wins when both extras are present; the conversation is looked up only
        // when it is absent.
        String[] participantIds = intent.getStringArrayExtra("participantIds");
        if (participantIds != null) {
            Collections.addAll(ids, participantIds);
        } else if (intent.hasExtra("layer-conversation-id")) {
            Conversation conversation = LayerImpl.getLayerClient()
                    .getConversation((Uri) intent.getParcelableExtra("layer-conversation-id"));
            // An unknown conversation leaves ids empty, so the method returns null and the contact
            // list is shown.
            if (conversation != null) ids.addAll(conversation.getParticipants());
        }
        for (String id : ids) {
            // Returns the first non-null id that is not self; for ids ["me", "bob"] with self "me"
            // it returns "bob", and for ["me"] alone it returns null.
            if (id != null && !id.equals(self)) return id;
        }
        return null;
    }

    private void showParticipants(String filter) {
        Map<String, Participant> matches = LayerImpl.getParticipantProvider().getMatchingParticipants(filter, null);
        mParticipants.clear();
        mParticipants.addAll(matches.values());
        // Sorts by Participant's own ordering; mNames is built afterwards so both lists share this
        // order.
        Collections.sort(mParticipants);
        mNames.clear();
        for (Participant participant : mParticipants) mNames.add(participant.getName());
        mAdapter.notifyDataSetChanged();
    }

    private void openChat(String userId) {
        Intent intent = new Intent(this, ChatMessageActivity.class);
        // The other user's id travels under the Helpful.CONVERSATION_ID key.
        intent.putExtra(Helpful.CONVERSATION_ID, userId);
        startActivity(intent);
    }
}
