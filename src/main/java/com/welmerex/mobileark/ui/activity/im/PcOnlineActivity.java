package com.welmerex.mobileark.ui.activity.im;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.welmerex.mobileark.ui.activity.BaseActivity;
import com.welmerex.mobileark.watchdog.service.SharedPreferencesHelper;
import com.welmerex.mplus.R;
import com.welmerex.util.IMUtil;

/**
 * The own account's PC client: whether it is online, and the switch "no notices on the phone
 * while the PC is online". Changing the switch is stored, the quiet state recomputed and
 * "im_ecispconlinechange" sent, so the message list redraws its PC bar.
 */
public class PcOnlineActivity extends BaseActivity {

	private TextView stateTV;
	private ToggleButton notDisturbTB;

	public static void actionStart(Activity activity) {
		activity.startActivity(new Intent(activity, PcOnlineActivity.class));
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		showLeftBtnLayout();
		setTitle(getString(R.string.im_pconline_title));
		final SharedPreferencesHelper sph = SharedPreferencesHelper.getInstance(this);
		boolean online = sph.getBoolean(IMUtil.PCONLINE_ECISONLINE, false);
		stateTV.setText(online ? R.string.im_pconline_online : R.string.im_pconline_offline);
		notDisturbTB.setChecked(sph.getBoolean(IMUtil.PCONLINE_ECISNOTDISTURB, true));
		notDisturbTB.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				sph.putBoolean(IMUtil.PCONLINE_ECISNOTDISTURB, isChecked);
				IMUtil.getAllDisturb();
				sendBroadcast(new Intent("im_ecispconlinechange"));
			}
		});
	}

	@Override
	public void initHandler(Message msg) {
		// the state is read from the stored flags
	}

	@Override
	public void initLayout() {
		setContentView(R.layout.mobark_activity_im_pconline);
		stateTV = (TextView) findViewById(R.id.im_pconline_tv_state);
		notDisturbTB = (ToggleButton) findViewById(R.id.im_pconline_tb_notdisturb);
	}
}
