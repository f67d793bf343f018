/*
 * Binds terminals to rows with a vendor icon, a name, a status text and a switch, in one of two
 * modes chosen at construction. In management mode the switch and text follow the terminal's
 * forbid flag. In control mode they follow isEnablePC, and a forbidden terminal gets a fixed
 * message with its switch hidden. The row whose MAC matches this device's gets a shortened,
 * suffixed name and no switch. User toggles are passed, with the row's terminal, to the optional
 * listener set through setOnSwitchChangedListener.
 */
package com.dorvivex.views.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.kyleduo.switchbutton.SwitchButton;
import com.dorvivex.R;
import com.dorvivex.models.Terminal;
import com.dorvivex.utils.common.NetworkUtils;
import com.dorvivex.utils.common.StringUtils;

import java.util.List;

/**
 * 终端列表的适配器
 */
public class TerminalAdapter extends BaseAdapter {
    /**
     * Any type value other than TYPE_MGR is bound in control mode.
     */
    public static final int TYPE_MGR = 1;
    public static final int TYPE_CTRL = 2;

    private List<Terminal> data;
    private String onText;
    private String offText;
    private int type;

    private OnSwitchChangedListener listener;

    public TerminalAdapter(List<Terminal> data, String on, String off, int type) {
        this.data = data;
        this.onText = on;
        this.offText = off;
        this.type = type;
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public Object getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Inflates a new row on every call instead of reusing convertView, so a GONE visibility set
     * for one terminal's switch never carries into another row.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // 加载布局
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_terminal, parent, false);
        // 创建Holder
        ViewHolder holder = createHolder(view);
        // 数据绑定
        bindHolder(holder, data.get(position));
        return view;
    }

    // 创建ViewHolder
    private ViewHolder createHolder(View view) {
        ViewHolder holder = new ViewHolder();
        holder.vendor = (ImageView) view.findViewById(R.id.vendor_iv);
        holder.name = (TextView) view.findViewById(R.id.name_tv);
        holder.info = (TextView) view.findViewById(R.id.status_tv);
        holder.sw = (SwitchButton) view.findViewById(R.id.status_switch);
        return holder;
    }

    // 数据绑定
    private void bindHolder(ViewHolder holder, final Terminal terminal) {
        // 设置Vendor图片
        holder.vendor.setImageResource(StringUtils.stringToResId(terminal.getVendor()));
        // 设置名字和简要信息
        String mac = NetworkUtils.getMac();
        String name = terminal.getName();
        // Compares the device MAC with the terminal's MAC; a null device MAC means no row is
        // marked as this device.
        if (mac != null && mac.equals(terminal.getMac())) { // 如果是本机
            // Names of ten or more characters are cut to their first ten. For example, the
            // 14-character LivingRoomTV01 shows as LivingRoom plus the suffix, while a 9-character
            // name is kept whole.
            holder.name.setText((name.length() >= 10 ? name.substring(0, 10) : name) + "（我的）");
            holder.sw.setVisibility(View.GONE);
        } else { // 如果不是本机
            holder.name.setText(name);
        }
        // 开关状态，简要信息和提示根据类型进行区分
        if (type == TYPE_MGR) { // 如果是管理类型
            // In this mode a checked switch means forbidden, and the text shows offText in that
            // case.
            holder.info.setText(terminal.isForbid() ? offText : onText);
            holder.sw.setChecked(terminal.isForbid());
        } else { // 如果是控制类型
            holder.info.setText(terminal.isEnablePC() ? onText : offText);
            holder.sw.setChecked(terminal.isEnablePC());
            // Forbidding takes priority: the text set above is replaced and the switch is hidden.
            if (terminal.isForbid()) {
                holder.info.setText("该终端已被禁止上网");
                holder.sw.setVisibility(View.GONE);
            }
        }

        // 开关状态变化事件
        holder.sw.setOnCheckedChangeListener((buttonView, isChecked) -> {
            // Registered after setChecked, so the state set during binding reaches no listener.
            // The listener field is read at toggle time, so a listener set after binding still
            // receives events.
            if (listener != null) {
                listener.onChanged(buttonView, terminal);
            }
        });
    }

    /**
     * 设置开关状态变化事件监听器
     */
    public void setOnSwitchChangedListener(OnSwitchChangedListener listener) {
        // May be null, in which case toggles are ignored.
        this.listener = listener;
    }

    /**
     * 开关状态变化事件接口
     */
    public interface OnSwitchChangedListener {
        /**
         * Receives the toggled button and the terminal bound to that row; the new state is read
         * from buttonView.
         */
        void onChanged(CompoundButton buttonView, Terminal terminal);
    }

    // ViewHolder
    private static class ViewHolder {
        ImageView vendor; // 终端厂商图标
        TextView name; // 终端名称
        TextView info; // 终端简要信息
        SwitchButton sw; // 控制开关
    }
}
