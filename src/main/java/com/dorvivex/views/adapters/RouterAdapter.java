/*
 * Shows each router in the list as a row with its nickname and an online or offline label. A row
 * view handed back for reuse keeps its ViewHolder in the view's tag, so its two text views are
 * looked up only once.
 */
package com.dorvivex.views.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dorvivex.R;
import com.dorvivex.models.Router;

import java.util.List;

/**
 * 路由器列表的适配器. Holds the caller's list by reference; after changing it, callers must notify
 * the adapter.
 */
public class RouterAdapter extends BaseAdapter {
    private List<Router> mData;

    public RouterAdapter(List<Router> data) {
        this.mData = data;
    }

    @Override
    public int getCount() {
        return mData.size();
    }

    @Override
    public Object getItem(int position) {
        return mData.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row's position serves as its id, so ids are not stable: after the list changes, a
        // router can get another id.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A null convertView means there is no row to reuse. The row is inflated with the parent
        // only for its layout params and is not attached, because the list view adds it itself.
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_router, parent, false);
            holder = new ViewHolder();
            holder.name = (TextView) convertView.findViewById(R.id.name_tv);
            holder.status = (TextView) convertView.findViewById(R.id.status_tv);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        Router router = mData.get(position);
        holder.name.setText(router.getNickname());
        // Only isOnline() decides the label: "在线" (online) when it is true, "离线" (offline)
        // otherwise.
        holder.status.setText(router.isOnline() ? "在线" : "离线");
        return convertView;
    }

    private static class ViewHolder {
        TextView name; // 路由器备注名
        TextView status; // 在线状态
    }
}
