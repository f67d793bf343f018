/*
 * Binds a list of diagnostic entries to rows that show a name, a detail line and a status area,
 * which is either a spinner or a result icon. Rows are recycled through the ViewHolder stored as
 * the view tag, so every bind sets the visibility of both status views for the entry's state.
 */
package com.dorvivex.views.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dorvivex.R;
import com.dorvivex.models.DiagInfo;

import java.util.List;

public class DiagInfoAdapter extends BaseAdapter {
    private List<DiagInfo> mData;

    public DiagInfoAdapter(List<DiagInfo> data) {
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
        // Uses the position as the id, so an id follows the slot, not the entry, when the list
        // changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Only a newly inflated row looks up its child views. A recycled row gets them from its
        // tag, which relies on every row from this adapter carrying a ViewHolder.
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_diag_info, parent, false);
            holder = new ViewHolder();
            holder.icon = (ImageView) convertView.findViewById(R.id.icon_iv);
            holder.name = (TextView) convertView.findViewById(R.id.name_tv);
            holder.detail = (TextView) convertView.findViewById(R.id.detail_tv);
            holder.status = (ProgressBar) convertView.findViewById(R.id.status_pb);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        final DiagInfo info = mData.get(position);
        holder.name.setText(info.getName());
        holder.detail.setText(info.getDetail());
        // Each branch sets both views explicitly, because a recycled row may still show the
        // spinner or icon from its previous entry.
        if (info.getStatus() == DiagInfo.Status.STARING) { // 如果诊断正在进行
            holder.icon.setVisibility(View.GONE);
            holder.status.setVisibility(View.VISIBLE);
        } else if (info.getStatus() == DiagInfo.Status.DONE) { // 如果诊断已经完成
            holder.status.setVisibility(View.GONE);
            // The icon reflects isNormal only once diagnosis is done.
            holder.icon.setImageResource(info.isNormal() ? R.drawable.ic_normal : R.drawable.ic_error);
            holder.icon.setVisibility(View.VISIBLE);
        } else { // 如果诊断还未开始
            // Any other status, such as not started, hides both views.
            holder.status.setVisibility(View.GONE);
            holder.icon.setVisibility(View.GONE);
        }
        return convertView;
    }

    private static class ViewHolder {
        ImageView icon; // 图标
        TextView name; // 名称
        TextView detail; // 扩展信息
        ProgressBar status; // 状态
    }
}
