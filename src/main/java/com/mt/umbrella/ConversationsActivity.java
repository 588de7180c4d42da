/*
 * Shows the user's Layer conversations in an Atlas list, and every way out leads to
 * MessagesListActivity. The search box sets the layer-from_search flag, the toolbar button passes
 * no extras, and a tapped conversation passes its id under layer-conversation-id. Deleting a
 * conversation goes through an action sheet with a single delete button; on confirm it asks the
 * list to delete the row at the position the sheet was opened for.
 */
package com.mt.umbrella;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.baoyz.actionsheet.ActionSheet;
import com.layer.atlas.AtlasConversationsRecyclerView;
import com.layer.atlas.adapters.AtlasConversationsAdapter;
import com.layer.sdk.messaging.Conversation;
import com.mt.layer.LayerImpl;

public class ConversationsActivity extends BaseAppActivity {

    private AtlasConversationsRecyclerView conversationsList;

    private TextView mSearchBox;
    private ImageView mRightBtn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_conversations);

        setupToolbar();
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        toolbarTitle.setText(R.string.str_title_my_chats);

        mRightBtn = (ImageView)findViewById(R.id.topbar_right_btn);
        mSearchBox = (TextView)findViewById(R.id.conversation_btn_search);

        mSearchBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ConversationsActivity.this, MessagesListActivity.class);
                // The boolean extra tells MessagesListActivity it was opened from search, not for
                // a known conversation.
                intent.putExtra("layer-from_search", true);
                startActivity(intent);
            }
        });

        mRightBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(ConversationsActivity.this, MessagesListActivity.class));
            }
        });


        conversationsList = (AtlasConversationsRecyclerView) findViewById(R.id.conversations_list);
        // init takes the shared Layer client, participant provider and Picasso instance before the
        // fetch count and click listener are set on the result.
        conversationsList.init(LayerImpl.getLayerClient(), LayerImpl.getParticipantProvider(), InitApplication.getPicasso())
                .setInitialHistoricMessagesToFetch(20)//加载20条历史记录
                .setOnConversationClickListener(new AtlasConversationsAdapter.OnConversationClickListener() {

                    @Override
                    public void onConversationClick(AtlasConversationsAdapter adapter, Conversation conversation) {
                        Intent intent = new Intent(ConversationsActivity.this, MessagesListActivity.class);
                        intent.putExtra("layer-conversation-id", conversation.getId());
                        startActivity(intent);
                    }

                    @Override
                    public boolean onConversationLongClick(AtlasConversationsAdapter adapter, Conversation conversation) {
                        // Returning false leaves a long click unconsumed.
                        return false;
                    }

                    @Override
                    public boolean onDeleteConversationClick(final int position, Conversation conversation) {
                        // Deletion waits for the action sheet, and the row position is kept so it
                        // can be passed to doDeleteConversation later.
                        showDeleteActionSheet(position);
                        return false;
                    }
                });

    }

    private void showDeleteActionSheet(final int position){

        ActionSheet.createBuilder(this, getSupportFragmentManager())
                .setCancelButtonTitle(getString(R.string.cancelled))
                .setOtherButtonTitles(getString(R.string.alert_button_delete))
                .setCancelableOnTouchOutside(true).setListener(new ActionSheet.ActionSheetListener() {
            @Override
            public void onDismiss(ActionSheet actionSheet, boolean isCancel) {

            }

            @Override
            public void onOtherButtonClick(ActionSheet actionSheet, int index) {
                        // Delete is the sheet's only other button, so any index here means delete.
                        // The position is the one captured when the sheet was opened.
                        conversationsList.doDeleteConversation(position);
            }
        }).show();
    }
}
