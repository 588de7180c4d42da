/*
 * Callback for a RecyclerView item click, given its holder and position.
 */
package com.mt.view;

import android.support.v7.widget.RecyclerView;

public interface OnRecyclerItemClickListener {

    void onItemClick(RecyclerView.ViewHolder holder, int position);

}
