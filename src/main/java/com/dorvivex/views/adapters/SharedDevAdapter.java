/*
 * Lists the users that the application's current router is shared to. The router and its user list
 * are read once, in the constructor. Each row gets a cancel button that sends a cancel-share
 * request through the cloud link with the router's device id and the user's id. On success, the
 * user is removed from the list the adapter holds and the list view is redrawn.
 */
package com.dorvivex.views.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dorvivex.HyApplication;
import com.dorvivex.R;
import com.dorvivex.models.Router;
import com.dorvivex.models.SharedUser;
import com.dorvivex.network.CommonProcessor;
import com.dorvivex.utils.common.RequestUtils;
import com.dorvivex.utils.common.UIHelper;

import java.util.List;

/**
 * 分享用户列表的适配器: the users the current router is shared to, each with a button that
 * cancels the share through the cloud.
 */
public class SharedDevAdapter extends BaseAdapter {
    private HyApplication mApplication;
    private Router mRouter;
    private List<SharedUser> mData;

    public SharedDevAdapter(HyApplication application) {
        this.mApplication = application;
        // The router is fixed when the adapter is built: if the current router changes later, this
        // adapter keeps showing the old router's users.
        this.mRouter = application.currentRouter();
        this.mData = mRouter.getSharedUsers();
    }

    /**
     * A router with no shared-user list has no rows.
     */
    @Override
    public int getCount() {
        return mData == null ? 0 : mData.size();
    }

    @Override
    public Object getItem(int position) {
        return mData.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // convertView is never reused, so each call inflates a new row. Each row's click listener
        // therefore captures its own user.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_shared_dev, parent, false);
        final SharedUser user = mData.get(position);
        ((TextView) view.findViewById(R.id.name_tv)).setText(user.getNickname());
        // The request carries this router's device id and the user's id. It goes out over the
        // application's connection manager by the cloud, and only onSuccess acts on the reply.
        view.findViewById(R.id.cancel_btn).setOnClickListener(v -> RequestUtils.cancelShareDeviceRequest()
                .addParam("shared_dev_id", mRouter.getDevID())
                .addParam("to_user_id", user.getUserId())
                .addProcessor(new CommonProcessor() {
                    @Override
                    public void onSuccess(String response) {
                        // The user leaves this router's list, so the row goes away.
                        UIHelper.showToast("取消分享成功");
                        // remove(user) matches by equals, not by index, so the correct user goes
                        // even if the rows moved after this row was drawn.
                        mData.remove(user);
                        notifyDataSetChanged();
                    }
                })
                .executeByCloud(mApplication.connectionManager()));
        return view;
    }
}
