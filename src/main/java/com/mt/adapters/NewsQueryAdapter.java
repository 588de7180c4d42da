/*
 * Lists every Announcement, newest sent first, in a RecyclerView inside a pull-to-refresh layout.
 * Binding marks each shown announcement as read and fills the avatar, name, text and time from its
 * sender and parts. The avatar and name come from ParseImpl, keyed by the sender's name. Any
 * data-set change ends the refresh spinner, and an insert scrolls back to the top only when the
 * first row is already fully visible.
 */
package com.mt.adapters;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.layer.sdk.LayerClient;
import com.layer.sdk.messaging.Announcement;
import com.layer.sdk.messaging.Message;
import com.layer.sdk.query.Query;
import com.layer.sdk.query.RecyclerViewController;
import com.layer.sdk.query.SortDescriptor;
import com.makeramen.roundedimageview.RoundedImageView;
import com.mt.layer.LayerImpl;
import com.mt.layer.ParseImpl;
import com.mt.umbrella.R;
import com.squareup.picasso.Picasso;

public class NewsQueryAdapter
extends QueryAdapter<Announcement, NewsQueryAdapter.ViewHolder>{

	private Context mContext;
	private final LayerClient client;
	private final SwipeRefreshLayout swipeRefreshLayout;
	private final RecyclerView recyclerView;
	private final Callback callback;
	
	public NewsQueryAdapter(Context context, LayerClient layerClient,
			SwipeRefreshLayout refreshLayout, RecyclerView recyclerView,
			Callback callback) {
		// There is no predicate, so all announcements the client has match. Sorting is by SENT_AT,
		// descending.
		super(layerClient, Query.builder(Announcement.class)
				.sortDescriptor(new SortDescriptor(Message.Property.SENT_AT, SortDescriptor.Order.DESCENDING))
				.build(),
				callback);
		mContext = context;
		this.client = layerClient;
		this.swipeRefreshLayout = refreshLayout;
		this.recyclerView = recyclerView;
		this.callback = callback;
	}

	@Override
	public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		View itemView = LayoutInflater.from(mContext).inflate(R.layout.item_news,
				parent, false);
		ViewHolder result = new ViewHolder(itemView);
		result.time = (TextView)itemView.findViewById(R.id.conversation_tv_time);
		result.name = (TextView)itemView.findViewById(R.id.conversation_tv_name);
		result.header = (RoundedImageView)itemView.findViewById(R.id.conversation_iv_header);
		// Makes every avatar render as an oval.
		result.header.setOval(true);
		result.lastMsgContent = (TextView)itemView.findViewById(R.id.conversation_tv_content);
		return result;
	}

	@Override
	public void onBindViewHolder(ViewHolder holder, Announcement msg) {
		// A null item only clears the content text; the name, time and avatar keep whatever the
		// holder last showed.
		if (msg != null) {
			try {
				// A failure here is printed and does not stop the row from binding.
				msg.markAsRead();
			} catch (Exception e) {
				e.printStackTrace();
			}
			 //设置头像
			Picasso.with(mContext)
				.load(ParseImpl.getUserHeader(msg.getSender().getName()))
				.fit()
				.placeholder(R.drawable.ic_launcher)
				.error(R.drawable.ic_launcher)
				.centerCrop().into(holder.header);
			holder.name.setText(ParseImpl.getUsername(msg.getSender().getName()));
			holder.lastMsgContent.setText(LayerImpl.getMessageText(msg.getMessageParts()));
			holder.time.setText(LayerImpl.getReceivedAtTime(msg.getSentAt()));
		} else {
			holder.lastMsgContent.setText("");
		}
	}
	
	@Override
    public void onQueryDataSetChanged(RecyclerViewController controller) {
        super.onQueryDataSetChanged(controller);
        // Stops the pull-to-refresh spinner on every data change, whether or not the user started
        // a refresh.
        swipeRefreshLayout.setRefreshing(false);
    }
	
	@Override
    public void onQueryItemInserted(RecyclerViewController controller, int index) {
        super.onQueryItemInserted(controller, index);
        // Smooth scroll to the top if the first item is fully visible
        int firstVisibleViewIndex = ((LinearLayoutManager) recyclerView.getLayoutManager()).
                findFirstCompletelyVisibleItemPosition();
        // A user scrolled down the list is left in place; only a list already at its top follows
        // new items.
        if (firstVisibleViewIndex == 0)
            recyclerView.smoothScrollToPosition(0);
    }
	
	public static class ViewHolder
	extends RecyclerView.ViewHolder{
		public TextView name;
		public RoundedImageView header;
		public TextView lastMsgContent;
		public TextView time;
		
		public ViewHolder(View itemView) {
			super(itemView);
		}
	}

}
