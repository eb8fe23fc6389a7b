/*
 * Edits the stored connection settings and decides where to go after saving. onCreate fills the
 * fields from Global's OaSetInfo and hides the VPN part when the vpn_ishidden resource says
 * "true". save checks the address and port, and also the VPN address, port and account when the
 * VPN is on. It then works out whether anything differs from the stored values, writes every field
 * back and saves. Opened from start-up, it restarts WelcomeActivity. Opened from anywhere but
 * login, it returns RESULT_OK when something changed. It always finishes.
 */
package com.welmerex.mobileark.ui.activity.more;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;

import com.welmerex.mobileark.model.Global;
import com.welmerex.mobileark.model.OaSetInfo;
import com.welmerex.mobileark.ui.activity.BaseActivity;
import com.welmerex.mobileark.ui.activity.WelcomeActivity;
import com.welmerex.util.ConfigUtil;
import com.welmerex.mplus.R;

/**
 * Server settings: address, port and enterprise id of the back end, and, where the VPN is offered,
 * the VPN switch with its address, port and account. Saved settings go to the stored OaSetInfo.
 * Opened from the start-up ("isFromWelcomAct") it runs the start-up again after saving; opened
 * from the login page ("fromLogin") it returns there; opened from the "more" tab it returns
 * RESULT_OK when something changed, so the user logs in again.
 */
public class SettingActivity extends BaseActivity {

	private EditText mIp;
	private EditText mPort;
	private EditText mEcid;
	private CheckBox mVpnSwitch;
	private View mVpnLayout;
	private EditText mVpnIp;
	private EditText mVpnPort;
	private EditText mVpnUser;
	private EditText mVpnKey;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle(R.string.mobark_setting_title);
		mIp = (EditText) findViewById(R.id.mobark_setting_ip);
		mPort = (EditText) findViewById(R.id.mobark_setting_port);
		mEcid = (EditText) findViewById(R.id.mobark_setting_ecid);
		mVpnSwitch = (CheckBox) findViewById(R.id.mobark_setting_vpn_switch);
		mVpnLayout = findViewById(R.id.mobark_setting_vpn_layout);
		mVpnIp = (EditText) findViewById(R.id.mobark_setting_vpn_ip);
		mVpnPort = (EditText) findViewById(R.id.mobark_setting_vpn_port);
		mVpnUser = (EditText) findViewById(R.id.mobark_setting_vpn_user);
		mVpnKey = (EditText) findViewById(R.id.mobark_setting_vpn_key);

		OaSetInfo info = Global.getInstance().getSettinfo();
		mIp.setText(info.getIp());
		// A port of zero or less shows as an empty field instead of "0".
		mPort.setText(info.getPort() > 0 ? String.valueOf(info.getPort()) : "");
		mEcid.setText(info.getEcid());
		// The comparison ignores case, so "TRUE" also hides the VPN part.
		boolean vpnOffered = !"true".equalsIgnoreCase(getString(R.string.vpn_ishidden));
		findViewById(R.id.mobark_setting_vpn_switch_layout).setVisibility(vpnOffered ? View.VISIBLE : View.GONE);
		mVpnSwitch.setChecked("true".equals(info.getVpnsangforis()));
		mVpnIp.setText(info.getVpnsangforIp());
		mVpnPort.setText(info.getVpnsangforPort());
		mVpnUser.setText(info.getVpnsangforUsername());
		mVpnKey.setText(info.getVpnsangforKey());
		// The VPN fields show only when the VPN is offered and already switched on.
		mVpnLayout.setVisibility(vpnOffered && mVpnSwitch.isChecked() ? View.VISIBLE : View.GONE);
		mVpnSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				mVpnLayout.setVisibility(isChecked ? View.VISIBLE : View.GONE);
			}
		});

		// The title bar's right-hand text serves as the save button.
		showRightTxt(getString(R.string.mobark_save));
		mobark_righttitle.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				save();
			}
		});
	}

	private void save() {
		String ip = mIp.getText().toString().trim();
		String portText = mPort.getText().toString().trim();
		if (TextUtils.isEmpty(ip)) {
			showToast(R.string.login_ip_isnull);
			return;
		}
		int port;
		try {
			// An empty or non-numeric port throws here and becomes -1, which the range check turns
			// into the invalid-port toast. "8080" passes; "70000" and "0" do not.
			port = Integer.parseInt(portText);
		} catch (NumberFormatException e) {
			port = -1;
		}
		if (port <= 0 || port > 65535) {
			showToast(R.string.mobark_setting_port_invalid);
			return;
		}
		// The VPN counts as on only while its fields are shown and the switch is ticked.
		boolean vpnOn = mVpnLayout.getVisibility() == View.VISIBLE && mVpnSwitch.isChecked();
		if (vpnOn && (TextUtils.isEmpty(mVpnIp.getText().toString().trim())
				|| TextUtils.isEmpty(mVpnPort.getText().toString().trim()))) {
			showToast(R.string.mobark_setting_vpn_invalid);
			return;
		}
		// The VPN account is required only when ARK_VPN_SAME_ACCOUNT is false. The key is checked
		// and kept untrimmed, unlike the other fields.
		if (vpnOn && !ConfigUtil.getInstance().ARK_VPN_SAME_ACCOUNT
				&& (TextUtils.isEmpty(mVpnUser.getText().toString().trim()) || TextUtils.isEmpty(mVpnKey.getText().toString()))) {
			showToast(R.string.mobark_setting_vpn_account_invalid);
			return;
		}

		OaSetInfo info = Global.getInstance().getSettinfo();
		// Worked out before the setters below overwrite info. The VPN address, port and account
		// count as changes only while the VPN is on, so editing them with the VPN off leaves
		// changed false.
		boolean changed = !ip.equals(info.getIp()) || port != info.getPort()
				|| !TextUtils.equals(mEcid.getText().toString().trim(), info.getEcid())
				|| vpnOn != "true".equals(info.getVpnsangforis())
				|| vpnOn && (!TextUtils.equals(mVpnIp.getText().toString().trim(), info.getVpnsangforIp())
				|| !TextUtils.equals(mVpnPort.getText().toString().trim(), info.getVpnsangforPort())
				|| !TextUtils.equals(mVpnUser.getText().toString().trim(), info.getVpnsangforUsername())
				|| !TextUtils.equals(mVpnKey.getText().toString(), info.getVpnsangforKey()));
		info.setIp(ip);
		info.setPort(port);
		info.setEcid(mEcid.getText().toString().trim());
		info.setVpnsangforis(vpnOn ? "true" : "false");
		// The VPN fields are stored as typed even when the VPN is off.
		info.setVpnsangforIp(mVpnIp.getText().toString().trim());
		info.setVpnsangforPort(mVpnPort.getText().toString().trim());
		info.setVpnsangforUsername(mVpnUser.getText().toString().trim());
		info.setVpnsangforKey(mVpnKey.getText().toString());
		Global.getInstance().saveSettinfo(info);
		showToast(R.string.mobark_setting_saved);

		// From start-up, the start-up runs again and no result is set.
		if (getIntent().getBooleanExtra("isFromWelcomAct", false)) {
			Intent it = new Intent(this, WelcomeActivity.class);
			startActivity(it);
		} else if (!getIntent().getBooleanExtra("fromLogin", false) && changed) {
			setResult(Activity.RESULT_OK);
		}
		finish();
	}

	@Override
	public void initHandler(Message msg) {
	}

	@Override
	public void initLayout() {
		setContentView(R.layout.mobark_activity_setting);
	}
}
