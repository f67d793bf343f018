/*
 * Shows read-only WAN, LAN and binding details of the inherited mCurrentRouter in one pass during
 * onCreate.
 */
package com.dorvivex.activities;

import android.os.Bundle;
import android.widget.TextView;

import com.dorvivex.R;
import com.dorvivex.activities.base.EventBaseActivity;

public class RouterDetailActivity extends EventBaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setBarTitle("小白信息");
        setContentView(R.layout.activity_router_detail);
        // Calling equals on the literal makes a null WAN type safe. Any value other than PPPOE or
        // STATIC, null included, is shown as DHCP. The SSID line below falls back to a fixed name
        // when the router's SSID is null.
        if ("PPPOE".equals(mCurrentRouter.getWanType())) {
            ((TextView) findViewById(R.id.net_mode_tv)).setText("拨号上网（PPPOE）");
        } else if ("STATIC".equals(mCurrentRouter.getWanType())) {
            ((TextView) findViewById(R.id.net_mode_tv)).setText("静态配置（STATIC）");
        } else {
            ((TextView) findViewById(R.id.net_mode_tv)).setText("自动获取（DHCP）");
        }
        ((TextView) findViewById(R.id.ip_tv)).setText(mCurrentRouter.getWanIp());
        ((TextView) findViewById(R.id.gateway_tv)).setText(mCurrentRouter.getGateway());
        ((TextView) findViewById(R.id.mask_tv)).setText(mCurrentRouter.getNetmask());
        ((TextView) findViewById(R.id.dns_tv)).setText(mCurrentRouter.getDns());
        ((TextView) findViewById(R.id.local_gw_tv)).setText(mCurrentRouter.getLocalGateway());
        ((TextView) findViewById(R.id.ssid_tv)).setText(mCurrentRouter.getSsid() != null ? mCurrentRouter.getSsid() : "HONGYUN");
        // A non-null owner name is shown as bound; null means not yet bound.
        if (mCurrentRouter.getOwnerName() != null) {
            ((TextView) findViewById(R.id.owner_tv)).setText("已绑定" + mCurrentRouter.getOwnerName());
        } else {
            ((TextView) findViewById(R.id.owner_tv)).setText("尚未绑定");
        }
    }
}
