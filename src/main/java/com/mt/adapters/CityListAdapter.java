/*
 * Shows each saved city name as a row with a delete icon. A click on the icon removes that name
 * through CityInstance, saves it, and redraws the whole list. The adapter keeps the list it was
 * given and reads from it afterwards, so a deleted row disappears only if that list is the one
 * CityInstance removes from.
 */
package com.mt.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.mt.helpful.CityInstance;
import com.mt.umbrella.R;

import java.util.ArrayList;

/**
 * 已保存的城市列表，每行可删除
 */
public class CityListAdapter extends RecyclerView.Adapter<CityListAdapter.ViewHolder> {

    private final Context mContext;
    private final ArrayList<String> mCityList;

    public CityListAdapter(Context context, ArrayList<String> cityList) {
        mContext = context;
        mCityList = cityList;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(mContext).inflate(R.layout.item_city, parent, false));
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        holder.name.setText(mCityList.get(position));
        holder.delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is read when the click happens, not when the row was bound, because
                // earlier deletions shift rows. NO_POSITION means the row is leaving or the layout
                // is pending, so the click is ignored.
                int index = holder.getAdapterPosition();
                if (index == RecyclerView.NO_POSITION) return;
                CityInstance cityInstance = CityInstance.getInstance(mContext);
                // The name is taken from the adapter's list at the current index before
                // CityInstance removes it, and the change is saved at once.
                cityInstance.removeCity(mCityList.get(index));
                cityInstance.save(mContext);
                // Redraws every row rather than animating one removal. This also rebinds the
                // remaining rows so their click handlers see fresh positions.
                notifyDataSetChanged();
            }
        });
    }

    @Override
    public int getItemCount() {
        return mCityList.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final TextView name;
        final ImageView delete;

        ViewHolder(View itemView) {
            super(itemView);
            name = (TextView) itemView.findViewById(R.id.city_item_name);
            delete = (ImageView) itemView.findViewById(R.id.city_item_delete);
        }
    }
}
