package com.welmerex.mobileark.ui.activity.more;

import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.welmerex.mobileark.model.Global;
import com.welmerex.mobileark.net.event.more.GetVcardInfoEvent;
import com.welmerex.mobileark.net.rsp.more.GetVcardInfoRsp;
import com.welmerex.mobileark.ui.activity.BaseActivity;
import com.welmerex.mos.contact.utils.TwoDimensionCodeBuilder;
import com.welmerex.mplus.R;

/**
 * The user's own card as a QR code: the server gives the vCard text of the logged-in user, which
 * is drawn as a code that the app's scanner opens as a person's card.
 */
public class MineQrCodeActivity extends BaseActivity {

	private ImageView mQrImage;
	private TextView mTip;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle(R.string.mobark_mine_qrcode_title);
		mQrImage = (ImageView) findViewById(R.id.mobark_qrcode_image);
		mTip = (TextView) findViewById(R.id.mobark_qrcode_name);
		mTip.setText(Global.getInstance().getPersonInfo().getAccount());
		showProgressBar();
		sendHttpMsg(new GetVcardInfoEvent(), new GetVcardInfoRsp());
	}

	@Override
	public void initHandler(Message msg) {
		hideProgressBar();
		if (msg.obj instanceof GetVcardInfoRsp) {
			GetVcardInfoRsp rsp = (GetVcardInfoRsp) msg.obj;
			if (rsp.isOK() && !TextUtils.isEmpty(rsp.getVcardInfo())) {
				new TwoDimensionCodeBuilder().createImage(rsp.getVcardInfo(), mQrImage);
			} else {
				showToast(TextUtils.isEmpty(rsp.getResultmessage())
						? getString(R.string.mobark_mine_qrcode_fail) : rsp.getResultmessage());
			}
		}
	}

	@Override
	public void initLayout() {
		setContentView(R.layout.mobark_activity_mine_qrcode);
	}
}
