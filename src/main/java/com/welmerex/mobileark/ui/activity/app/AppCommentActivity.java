/*
 * Collects a star rating and a short text review for one app, sends them over HTTP, and on success
 * returns what was sent to the caller. The app comes from the "appInfo" extra read in onCreate. As
 * the rating bar moves, a description line changes to match it. The confirm button checks the
 * input and then posts COMMENT_MSGNO to the handler. initHandler builds and sends the evaluation,
 * then handles the reply tagged 8888: an OK result sets RESULT_OK with "star" and "message" extras
 * and closes the screen.
 */
package com.welmerex.mobileark.ui.activity.app;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import com.welmerex.mobileark.net.event.app.AppEvaluationEvent;
import com.welmerex.mobileark.net.obj.AppDataInfo;
import com.welmerex.mobileark.net.rsp.BaseJsonResponseMsg;
import com.welmerex.mobileark.net.rsp.ResponseMsg;
import com.welmerex.mobileark.ui.activity.BaseActivity;
import com.welmerex.mplus.R;
import com.welmerex.util.ActivityUtil;
import com.welmerex.util.Utils;

import java.io.Serializable;

import org.apache.commons.lang.StringUtils;

public class AppCommentActivity extends BaseActivity {

	/**
	 * Handler message that starts the submission. It is kept apart from 8888, the tag given to the
	 * HTTP reply.
	 */
	private final static int COMMENT_MSGNO = 20004;
	
	private RatingBar mobark_appcomment_star;

	private TextView mobark_appcomment_star_desc;

	private EditText mobark_appcomment_txt;

	private AppDataInfo currentApp;

	/**
	 * Copies of what was actually posted. The reply handler returns these rather than rereading
	 * the fields, which the user could have edited while the request was pending.
	 */
	private String submittedStar;

	private String submittedMessage;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle(R.string.app_comment_submit);
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			// Anything other than an AppDataInfo under this key leaves currentApp null.
			Serializable obj = bundle.getSerializable("appInfo");
			if (obj instanceof AppDataInfo) {
				currentApp = (AppDataInfo) obj;
			}
		}
	}

	@Override
	public void initHandler(Message msg) {
		switch (msg.what) {
		case COMMENT_MSGNO:
			showProgressBar();
			AppEvaluationEvent evt = new AppEvaluationEvent();
			evt.appid = currentApp.appid_;
			evt.appname = currentApp.name_;
			evt.appversion =currentApp.serversion_;
			evt.appType = currentApp.apptype;
			// The cast truncates the float rating, so 3.5 stars is sent as "3". checkValid has
			// already rejected a rating of 0.
			int num = (int) mobark_appcomment_star.getRating();
			evt.starnumber = "" + num;
			evt.message = mobark_appcomment_txt.getText().toString();
			submittedStar = evt.starnumber;
			submittedMessage = evt.message;
			BaseJsonResponseMsg rec = new BaseJsonResponseMsg();
			// The reply is tagged with 8888, the number handled by the next case.
			rec.setMsgno(8888);
			sendHttpMsg(evt, rec);
			break;
		case 8888:
			hideProgressBar();
			// A failed reply, or one that is not a ResponseMsg, only hides the progress bar and
			// leaves the screen open so the user can try again.
			if (msg.obj instanceof ResponseMsg) {
				ResponseMsg tmprsp = (ResponseMsg) msg.obj;
				if (tmprsp.isOK()) {
					showToast(R.string.app_comment_success);
					Intent data=new Intent();
					// The star count and text returned to the caller are the ones that were
					// submitted.
					data.putExtra("star",submittedStar);
					String message = submittedMessage;
					data.putExtra("message",message);
					setResult(RESULT_OK,data);
					finish();
				}
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void initLayout() {
		setContentView(R.layout.mobark_activity_appcomment);
	}

	@Override
	public void findAllButton() {
		super.findAllButton();
		mobark_appcomment_star = (RatingBar) findViewById(R.id.mobark_appcomment_star);
		mobark_appcomment_star_desc = (TextView) findViewById(R.id.mobark_appcomment_star_desc);
		mobark_appcomment_txt = (EditText) findViewById(R.id.mobark_appcomment_txt);

		if (ActivityUtil.isPhoneHD(this)) {
			LinearLayout.LayoutParams cp = (LinearLayout.LayoutParams) mobark_appcomment_txt.getLayoutParams();
			// Doubles the text box height when ActivityUtil.isPhoneHD is true, so a fixed height
			// of 100 px becomes 200 px.
			cp.height = cp.height * 2;

		}

		showLeftBtnLayout();
		showThirdBtnLayout(R.drawable.mobark_commentyes_selector);
	}

	@Override
	public void initButtonCallBack() {
		super.initButtonCallBack();
		mobark_appcomment_star.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {

			@Override
			public void onRatingChanged(RatingBar ratingBar, float rating,
					boolean fromUser) {
				// Truncation maps a fractional rating to the lower whole star. A 0, or any value
				// outside 1 to 5, leaves tip null, which clears the description.
				int num = (int) rating;
				String tip = null;
				switch (num) {
				case 1:
					tip = Utils.getString(R.string.app_comment_1);
					break;
				case 2:
					tip = Utils.getString(R.string.app_comment_2);
					break;
				case 3:
					tip = Utils.getString(R.string.app_comment_3);
					break;
				case 4:
					tip = Utils.getString(R.string.app_comment_4);
					break;
				case 5:
					tip = Utils.getString(R.string.app_comment_5);
					break;
				default:
					break;
				}
				mobark_appcomment_star_desc.setText(tip);
			}
		});
		mobark_img_third.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Taps are ignored while a submission is in flight, so one review is not posted
				// twice.
				if (isProgressBarShown()) {
					return;
				}
				if (checkValid()) {
					getmHandler().sendEmptyMessage(COMMENT_MSGNO);
				}
			}
		});

	}

	/**
	 * Requires at least one whole star and at most 140 characters of text; an empty comment is
	 * allowed. Each failure shows its own toast and returns false.
	 */
	private boolean checkValid() {

		int num = (int) mobark_appcomment_star.getRating();
		if (num == 0) {
			showToast(R.string.app_comment_0);
			return false;
		}
		String tmp = mobark_appcomment_txt.getText().toString();
		if (StringUtils.isNotEmpty(tmp) && tmp.length() > 140) {
			showToast(R.string.app_comment_over);
			return false;
		}

		return true;
	}
}
