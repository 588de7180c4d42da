/*
 * Shows the messages of one conversation in a RecyclerView, oldest first, on top of a Layer query
 * held by QueryAdapter. getItemViewType picks text or image from the message's second part,
 * onCreateViewHolder inflates the matching row layout, and onBindViewHolder fills it. Binding
 * shows a time label only at the top or after a gap of more than five minutes, and puts other
 * users' messages on the left and the signed-in user's on the right. Images load through a private
 * Picasso instance whose downloader reads the image part straight from the message. Row clicks
 * reach the MessageClickHandler through ViewHolder, and each data change scrolls the list to its
 * last row.
 */
package com.mt.adapters;

import android.content.Context;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.layer.sdk.LayerClient;
import com.layer.sdk.messaging.Conversation;
import com.layer.sdk.messaging.Message;
import com.layer.sdk.messaging.MessagePart;
import com.layer.sdk.query.Predicate;
import com.layer.sdk.query.Query;
import com.layer.sdk.query.RecyclerViewController;
import com.layer.sdk.query.SortDescriptor;
import com.makeramen.roundedimageview.RoundedImageView;
import com.mt.helpful.Helpful;
import com.mt.layer.LayerImpl;
import com.mt.umbrella.ChatMessageActivity;
import com.mt.umbrella.R;
import com.squareup.picasso.Downloader;
import com.squareup.picasso.Picasso;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;

/**
 * A {@link RecyclerView.Adapter} that lists {@link com.layer.sdk.messaging.Message}s for a
 * {@link com.layer.sdk.messaging.Conversation}.
 */
public class MessageQueryAdapter extends
        QueryAdapter<Message, MessageQueryAdapter.ViewHolder> {

    /**
     * getItemViewType returns one of these two values, and onCreateViewHolder inflates the
     * matching layout for each.
     */
    public static final int VIEW_TYPE_TEXT = 0x0001;
    public static final int VIEW_TYPE_IMAGE = 0x0002;

    /**
     * Receives call-backs whenever a Message is clicked or long-clicked
     */
    public interface MessageClickHandler {

        /**
         * Called whenever a Message is clicked.
         *
         * @param message The clicked Message
         */
        void onMessageClick(Message message);

        /**
         * Called whenever a Message is long-clicked.  Return true to consume the long-click or false to allow it to continue propigating
         *
         * @param message The long-clicked Message
         * @return true to consume the long-click or false to allow it to continue propigating
         */
        boolean onMessageLongClick(Message message);
    }

    private final LayoutInflater mInflater;
    private final MessageClickHandler mMessageClickHandler;
    private final Context mContext;
    /**
     * Used as the parent when inflating rows, and scrolled to the bottom after data changes if it
     * is a RecyclerView.
     */
    private final ViewGroup mParentView;
    /**
     * Built once in the constructor and shared by every image row, so each row uses the custom
     * downloader.
     */
    private Picasso mPicasso;

    public MessageQueryAdapter(Context context, LayerClient layerClient, ViewGroup parentView, Conversation conversation,
                               MessageClickHandler messageClickHandler,
                               Callback callback) {
        // Keeps only messages whose conversation equals the given one, sorted by ascending
        // position, so index 0 is the oldest and getItemCount() - 1 is the newest.
        super(layerClient, Query.builder(Message.class)
                        .predicate(new Predicate(Message.Property.CONVERSATION, Predicate.Operator.EQUAL_TO, conversation))
                        .sortDescriptor(new SortDescriptor(Message.Property.POSITION, SortDescriptor.Order.ASCENDING))
                        .build(),
                callback);
        mContext = context;
        mInflater = LayoutInflater.from(context);
        mMessageClickHandler = messageClickHandler;
        mParentView = parentView;
        // Image messages are requested as http:// URIs and mapped back to their layer:// message,
        // whose second part holds the image data
        mPicasso = new Picasso.Builder(mContext).downloader(new Downloader() {

            @Override
            public void shutdown() {
            }

            @Override
            public Response load(Uri uri, int networkPolicy) throws IOException {
                System.out.println("load Uri = " + uri);
                // Swaps the scheme back, so a URI built from a message id in onBindViewHolder
                // resolves to that same message.
                Uri messageUri = Uri.parse(uri.toString().replace("http://", "layer://"));
                // Index 1 is the same part that getItemViewType checked for the JPEG preview MIME
                // type.
                InputStream is = LayerImpl.getLayerClient().getMessage(messageUri).getMessageParts().get(1).getDataStream();
                // The length comes from the stream's available() count, and false marks the data
                // as not loaded from Picasso's cache.
                return new Response(is, false, is.available());
            }
        }).build();

    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        // Stays null only for a view type other than the two constants, which getItemViewType
        // never returns.
        ViewHolder result = null;
        if (viewType == VIEW_TYPE_TEXT) {
            // The parent supplies layout params, but attachToRoot is false because RecyclerView
            // attaches the row itself.
            View itemView = mInflater.inflate(R.layout.item_msg_cell_text, mParentView, false);
            result = new ViewHolder(itemView, mMessageClickHandler);
            result.time = (TextView) itemView.findViewById(R.id.msg_cell_tv_time);
            result.contentText = (TextView) itemView.findViewById(R.id.msg_cell_tv_text);
        } else if (viewType == VIEW_TYPE_IMAGE) {
            View itemView = mInflater.inflate(R.layout.item_msg_cell_image, mParentView, false);
            result = new ViewHolder(itemView, mMessageClickHandler);
            result.time = (TextView) itemView.findViewById(R.id.msg_cell_tv_time);
            result.mImageView = (RoundedImageView) itemView.findViewById(R.id.msg_cell_iv_img);
        }
        return result;
    }

    @SuppressWarnings("deprecation")
    @Override
    public void onBindViewHolder(ViewHolder viewHolder, Message message) {

        // A null item triggers refresh() on the query and leaves the holder's views as they were.
        if (message == null) {
            refresh();
            return;
        }

        // With no sender, userId keeps its initial value, so getUserId() is never called on a null
        // sender.
        String userId = "";
        if (message.getSender() != null) {
            userId = message.getSender().getUserId();
        }

        // The label shows only if the message came more than 300000 ms (five minutes) after the
        // previous row. For example, 10:00:00 then 10:06:00 gives 360000, so it shows; 10:00:00
        // then 10:04:00 gives 240000, so it hides. A gap of exactly five minutes also hides it, as
        // does a missing previous item or timestamp.
        if (viewHolder.getAdapterPosition() == 0) {
            viewHolder.time.setVisibility(View.VISIBLE);
        } else if (mQueryController.getItem(viewHolder.getAdapterPosition() - 1) == null ||
                mQueryController.getItem(viewHolder.getAdapterPosition() - 1).getSentAt() == null ||
                message.getSentAt() == null) {
            viewHolder.time.setVisibility(View.GONE);
        } else {
            if (message.getSentAt().getTime() - mQueryController.getItem(viewHolder.getAdapterPosition() - 1).getSentAt().getTime() > 300000) {
                viewHolder.time.setVisibility(View.VISIBLE);
            } else {
                viewHolder.time.setVisibility(View.GONE);
            }
        }
        // The text is set even when hidden, so a recycled holder never keeps another message's
        // time.
        viewHolder.time.setText(LayerImpl.getReceivedAtTime(message));

        // Stored so that a click on this row reports the message bound to it now.
        viewHolder.message = message;
        // The holder's own type says which of its views exist.
        if (viewHolder.getItemViewType() == VIEW_TYPE_TEXT) {
            viewHolder.contentText.setText(LayerImpl.getMessageText(message));
            // New params are built on every bind, so a recycled holder does not keep the previous
            // message's gravity. Margins are 5 dp on top and 10 dp on each side.
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            int margin5 = Helpful.dpToPx(mContext, 5);
            params.topMargin = margin5;
            params.leftMargin = 2 * margin5;
            params.rightMargin = 2 * margin5;
            //根据是否为发出的消息来显示背景等参数
            if (message != null && !userId.equals(LayerImpl.getLayerClient().getAuthenticatedUserId())) {
                viewHolder.contentText.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.atlas_shape_rounded16_gray));
                params.gravity = Gravity.LEFT | Gravity.CENTER_VERTICAL;
                viewHolder.contentText.setLayoutParams(params);
                viewHolder.contentText.setTextColor(mContext.getResources().getColor(com.layer.atlas.R.color.atlas_text_gray));
            } else {
                viewHolder.contentText.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.atlas_shape_rounded16_blue));
                params.gravity = Gravity.RIGHT | Gravity.CENTER_VERTICAL;
                viewHolder.contentText.setLayoutParams(params);
                viewHolder.contentText.setTextColor(mContext.getResources().getColor(R.color.atlas_text_white));
            }
        } else {
            // Here the existing params are edited in place, and gravity is reset on every bind
            // because a holder can be reused for either sender.
            LinearLayout.LayoutParams rlp = ((LinearLayout.LayoutParams) viewHolder.mImageView.getLayoutParams());

            if (message != null && !userId.equals(LayerImpl.getLayerClient().getAuthenticatedUserId())) {
                rlp.gravity = Gravity.LEFT;
                viewHolder.mImageView.setLayoutParams(rlp);
            } else {
                rlp.gravity = Gravity.RIGHT;
                viewHolder.mImageView.setLayoutParams(rlp);
            }

            Uri thumbnailUri = Uri.parse(message.getId().toString().replace("layer://", "http://"));
            mPicasso.load(thumbnailUri)
                    .placeholder(R.drawable.full_pic_default)
                    .error(R.drawable.full_pic_default)
                    .into(viewHolder.mImageView);
        }
    }

    @Override
    public void onQueryDataSetChanged(RecyclerViewController controller) {
        super.onQueryDataSetChanged(controller);

        // Scroll to the newest message at the bottom
        if (mParentView instanceof RecyclerView)
            ((RecyclerView) mParentView).scrollToPosition(getItemCount() - 1);
    }

    /**
     * A row is text unless the message has at least two parts and part 1 has the MIME type
     * "image/jpeg+preview". A null item or part list counts as text.
     */
    @Override
    public int getItemViewType(int position) {
        // Get the associated MessagePart for this Message
        Message message = mQueryController.getItem(position);
        // A null item or null part list falls through to the text type.
        List<MessagePart> mMsgParts = message == null ? null : message.getMessageParts();
        if (mMsgParts == null || mMsgParts.size() <= 1 || !ChatMessageActivity.MIME_TYPE_IMAGE_JPEG_PREVIEW.equals(mMsgParts.get(1).getMimeType())) {
            return VIEW_TYPE_TEXT;
        } else {
            return VIEW_TYPE_IMAGE;
        }
    }

    /**
     * A {@link RecyclerView.ViewHolder} for {@link Message} items.  Holds the time label and either
     * a {@link TextView} for text or a {@link RoundedImageView} for an image.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder
            implements View.OnClickListener, View.OnLongClickListener {
        /**
         * Every holder gets the same handler from the adapter, which receives all click events.
         */
        public final MessageClickHandler messageClickHandler;
        public TextView time;
        public TextView contentText;
        public RoundedImageView mImageView;
        /**
         * Set in onBindViewHolder and null until the first bind.
         */
        public Message message;

        public ViewHolder(View itemView, MessageClickHandler messageClickHandler) {
            super(itemView);
            this.messageClickHandler = messageClickHandler;
            // The whole row is clickable, not just the text or image inside it.
            itemView.setOnClickListener(this);
            itemView.setOnLongClickListener(this);
        }

        @Override
        public void onClick(View v) {
            messageClickHandler.onMessageClick(message);
        }

        @Override
        public boolean onLongClick(View v) {
            // The handler's return value decides whether the long-click is consumed.
            return messageClickHandler.onMessageLongClick(message);
        }
    }

}
