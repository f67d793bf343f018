/*
 * Lets the user pick how the router's WAN side connects (DHCP, PPPoE or static addressing) and
 * saves that choice to the router. onCreate checks the radio button and fills the fields that
 * match the router's current WAN type. selectMode keeps one mode checked and shows only its input
 * panel. operationExecute validates the checked mode's inputs, builds the parameter map and sends
 * it with mSaveProcessor while mDialog is showing, and an accepted response closes the screen.
 */
package com.dorvivex.activities;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;

import butterknife.InjectView;
import butterknife.OnClick;

import com.dorvivex.R;
import com.dorvivex.activities.base.EventBaseActivity;
import com.dorvivex.dialog.ProgressDialog;
import com.dorvivex.network.CommonProcessor;
import com.dorvivex.network.Processor;
import com.dorvivex.utils.common.RequestUtils;
import com.dorvivex.utils.common.StringUtils;
import com.dorvivex.utils.common.UIHelper;

import java.util.HashMap;
import java.util.Map;

public class NetNavActivity extends EventBaseActivity {
	@InjectView(R.id.dhcp_rb)
	RadioButton mDhcpRb;
	@InjectView(R.id.pppoe_rb)
	RadioButton mPppoeRb;
	@InjectView(R.id.static_rb)
	RadioButton mStaticRb;

	@InjectView(R.id.pppoe_ll)
	View mPppoeView;
	@InjectView(R.id.account_et)
	EditText mAccountEt;
	@InjectView(R.id.content_et)
	EditText mPwdEt;

	@InjectView(R.id.static_ll)
	View mStaticView;
	@InjectView(R.id.ip_et)
	EditText mIpEt;
	@InjectView(R.id.mask_et)
	EditText mMaskEt;
	@InjectView(R.id.gateway_et)
	EditText mGatewayEt;
	@InjectView(R.id.dns_et)
	EditText mDnsEt;

	/** Built before mSaveProcessor, so its failure and timeout handling dismisses this dialog. */
	private final ProgressDialog mDialog = ProgressDialog.newInstance("正在配置，请稍后. . .");
	/**
	 * Key/value pairs sent under the WAN key; which keys appear depends on the mode, and every
	 * branch that fills it puts CTYPE.
	 */
	private Map<String, String> mParams;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setBarTitle("上网向导");
		setBarOperation("保存");

		setContentView(R.layout.activity_net_nav);
		mParams = new HashMap<>();

		// Any WAN type other than PPPOE or STATIC, including null, falls through to DHCP, because
		// the literal is the receiver of equals.
		if ("PPPOE".equals(mCurrentRouter.getWanType())) {
			mParams.put("CTYPE", "PPPOE");
			mParams.put("USER", mCurrentRouter.getAccount());
			mParams.put("PWD", mCurrentRouter.getPassword());

			mPppoeRb.setChecked(true);
			mAccountEt.setText(mCurrentRouter.getAccount());
			// Puts the cursor after the prefilled text rather than at its start.
			mAccountEt.setSelection(mAccountEt.getText().length());
			mPwdEt.setText(mCurrentRouter.getPassword());
			mPwdEt.setSelection(mPwdEt.getText().length());

			mPppoeView.setVisibility(View.VISIBLE);
		} else if ("STATIC".equals(mCurrentRouter.getWanType())) {
			mParams.put("CTYPE", "STATIC");
			mParams.put("IP", mCurrentRouter.getWanIp());
			mParams.put("MASK", mCurrentRouter.getNetmask());
			mParams.put("GTW", mCurrentRouter.getGateway());
			mParams.put("DNS", mCurrentRouter.getDns());

			mStaticRb.setChecked(true);
			mIpEt.setText(mCurrentRouter.getWanIp());
			mIpEt.setSelection(mIpEt.getText().length());
			mMaskEt.setText(mCurrentRouter.getNetmask());
			mMaskEt.setSelection(mMaskEt.getText().length());
			mGatewayEt.setText(mCurrentRouter.getGateway());
			mGatewayEt.setSelection(mGatewayEt.getText().length());
			mDnsEt.setText(mCurrentRouter.getDns());
			mDnsEt.setSelection(mDnsEt.getText().length());

			mStaticView.setVisibility(View.VISIBLE);
		} else {
			mParams.put("CTYPE", "DHCP");
			mDhcpRb.setChecked(true);
		}
	}

	/**
	 * The other two buttons are unchecked by hand here, so exactly one stays checked after any
	 * tap; DHCP shows neither panel, while PPPoE and static each show only their own.
	 */
	@OnClick({ R.id.dhcp_rb, R.id.pppoe_rb, R.id.static_rb })
	void selectMode(View v) {
		if (v.getId() == R.id.dhcp_rb) {
			mPppoeRb.setChecked(false);
			mStaticRb.setChecked(false);
			mPppoeView.setVisibility(View.GONE);
			mStaticView.setVisibility(View.GONE);
		} else if (v.getId() == R.id.pppoe_rb) {
			mDhcpRb.setChecked(false);
			mStaticRb.setChecked(false);
			mPppoeView.setVisibility(View.VISIBLE);
			mStaticView.setVisibility(View.GONE);
		} else {
			mDhcpRb.setChecked(false);
			mPppoeRb.setChecked(false);
			mPppoeView.setVisibility(View.GONE);
			mStaticView.setVisibility(View.VISIBLE);
		}

	}

	/**
	 * Validation stops at the first problem, shows a toast and moves focus to the field at fault,
	 * so nothing is sent until every field of the checked mode passes.
	 */
	@Override
	protected void operationExecute(View view) {
		// Cleared first so that keys from an earlier mode or from onCreate are not sent along with
		// the new mode.
		mParams.clear();
		if (mPppoeRb.isChecked()) {
			if (mAccountEt.length() == 0) {
				UIHelper.showToast("账户不能为空");
				mAccountEt.requestFocus();
				return;
			}
			if (mPwdEt.length() == 0) {
				UIHelper.showToast("密码不能为空");
				mPwdEt.requestFocus();
				return;
			}
			mParams.put("CTYPE", "PPPOE");
			mParams.put("USER", mAccountEt.getText().toString());
			mParams.put("PWD", mPwdEt.getText().toString());
		} else if (mStaticRb.isChecked()) {
			String ip = mIpEt.getText().toString();
			String mask = mMaskEt.getText().toString();
			String gateway = mGatewayEt.getText().toString();
			String dns = mDnsEt.getText().toString();

			if (ip.length() == 0) {
				UIHelper.showToast("IP地址不能为空");
				mIpEt.requestFocus();
				return;
			}
			if (!StringUtils.isIPValidate(ip)) {
				UIHelper.showToast("IP地址格式错误");
				mIpEt.requestFocus();
				return;
			}
			if (mask.length() == 0) {
				UIHelper.showToast("子网掩码不能为空");
				mMaskEt.requestFocus();
				return;
			}
			if (!StringUtils.isIPValidate(mask)) {
				UIHelper.showToast("子网掩码格式错误");
				mMaskEt.requestFocus();
				return;
			}
			// A mask must also pass checkMask after parsing as an address, so a well-formed
			// address that is not a valid mask is still refused.
			if (!StringUtils.checkMask(mask)) {
				UIHelper.showToast("非法的子网掩码");
				mMaskEt.requestFocus();
				return;
			}

			if (gateway.length() == 0) {
				UIHelper.showToast("网关不能为空");
				mGatewayEt.requestFocus();
				return;
			}
			if (!StringUtils.isIPValidate(gateway)) {
				UIHelper.showToast("网关地址格式错误");
				mGatewayEt.requestFocus();
				return;
			}

			if (dns.length() == 0) {
				UIHelper.showToast("DNS不能为空");
				mDnsEt.requestFocus();
				return;
			}
			if (!StringUtils.isIPValidate(dns)) {
				UIHelper.showToast("DNS地址格式错误");
				mDnsEt.requestFocus();
				return;
			}

			mParams.put("CTYPE", "STATIC");
			mParams.put("IP", ip);
			mParams.put("MASK", mask);
			mParams.put("GTW", gateway);
			mParams.put("DNS", dns);
		} else {
			// DHCP needs no input, so only CTYPE is sent.
			mParams.put("CTYPE", "DHCP");
		}

		// Shown before the request is sent; mSaveProcessor dismisses it on an accepted response.
		mDialog.show(getFragmentManager(), null);

		// The whole map travels nested under the single WAN parameter of the config request.
		RequestUtils.setConfigRequest().addParam("WAN", mParams)
				.addProcessor(mSaveProcessor).execute(mManager);
	}

	private final Processor mSaveProcessor = new CommonProcessor(mDialog) {
		@Override
		public void onSuccess(String response) {
			// Only a response that filterCloudResponse accepts closes the dialog and the screen.
			if (StringUtils.filterCloudResponse(response)) {
				mDialog.dismiss();
				UIHelper.showToast("配置成功");
				finish();
			}
		}
	};

}
