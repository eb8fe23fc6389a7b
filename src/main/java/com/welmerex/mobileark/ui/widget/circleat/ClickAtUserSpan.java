package com.welmerex.mobileark.ui.widget.circleat;

import android.content.Context;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

import com.welmerex.mos.workgroup.model.WorkGroupPersoninfo;

/**
 * An @mention in a shown work-circle text: drawn in the given colour without underline, and a tap
 * hands its person to the callback.
 */
public class ClickAtUserSpan extends ClickableSpan {

	private final Context context;
	private final WorkGroupPersoninfo userModel;
	private final int color;
	private final SpanAtUserCallBack spanAtUserCallBack;

	public ClickAtUserSpan(Context context, WorkGroupPersoninfo userModel, int color,
			SpanAtUserCallBack spanAtUserCallBack) {
		this.context = context;
		this.userModel = userModel;
		this.color = color;
		this.spanAtUserCallBack = spanAtUserCallBack;
	}

	@Override
	public void updateDrawState(TextPaint ds) {
		ds.setColor(color);
		ds.setUnderlineText(false);
	}

	@Override
	public void onClick(View view) {
		if (spanAtUserCallBack != null) {
			spanAtUserCallBack.onClick(view, userModel);
		}
	}
}
