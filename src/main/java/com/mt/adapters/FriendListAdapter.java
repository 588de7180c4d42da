/*
 * Lists users, either friends or search results, and opens UserProfileActivity with the user's
 * objectId when a row is tapped. With needFetch set, a user whose data is not loaded yet is shown
 * as a blank row. A background fetch then refreshes that row, and the next bind fills in the name
 * and head image. Without needFetch, every user is assumed to be loaded already.
 */
package com.mt.adapters;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.makeramen.roundedimageview.RoundedImageView;
import com.mt.entity.UmbrellaUser;
import com.mt.umbrella.R;
import com.mt.umbrella.UserProfileActivity;
import com.parse.GetCallback;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.squareup.picasso.Picasso;

import java.util.List;

/**
 * 用户列表（好友或搜索结果），点击打开其资料页。needFetch为true时用户只是指针，先取回再显示
 */
public class FriendListAdapter extends RecyclerView.Adapter<FriendListAdapter.ViewHolder> {

    private final Context mContext;
    private final List<UmbrellaUser> mUsers;
    private final boolean mNeedFetch;

    public FriendListAdapter(Context context, List<UmbrellaUser> users, boolean needFetch) {
        mContext = context;
        mUsers = users;
        mNeedFetch = needFetch;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(mContext).inflate(R.layout.item_friend, parent, false));
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        final UmbrellaUser user = mUsers.get(position);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, UserProfileActivity.class);
                // The profile page receives the user only as its objectId under the "userId"
                // extra.
                intent.putExtra("userId", user.getObjectId());
                mContext.startActivity(intent);
            }
        });
        // The fetch only happens when both the flag is set and the object is still just a pointer.
        // The name is cleared so a recycled row does not keep showing the previous user's name
        // while waiting.
        if (mNeedFetch && !user.isDataAvailable()) {
            holder.name.setText("");
            user.fetchIfNeededInBackground(new GetCallback<ParseObject>() {
                @Override
                public void done(ParseObject object, ParseException e) {
                    // The user's index is looked up again when the fetch finishes, because rows
                    // may have moved meanwhile. On error nothing is redrawn and the row stays
                    // blank.
                    if (e == null) notifyItemChanged(mUsers.indexOf(user));
                }
            });
            return;
        }
        holder.name.setText(user.getName());
        String header = user.getHeaderUrl();
        // An empty header URL is passed as null, so Picasso shows the launcher icon straight away.
        // The same icon is shown while loading and when loading fails.
        Picasso.with(mContext)
                .load(TextUtils.isEmpty(header) ? null : header)
                .placeholder(R.drawable.ic_launcher)
                .error(R.drawable.ic_launcher)
                .into(holder.head);
    }

    @Override
    public int getItemCount() {
        return mUsers.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final RoundedImageView head;
        final TextView name;

        ViewHolder(View itemView) {
            super(itemView);
            head = (RoundedImageView) itemView.findViewById(R.id.friend_item_head);
            name = (TextView) itemView.findViewById(R.id.friend_item_name);
        }
    }
}
