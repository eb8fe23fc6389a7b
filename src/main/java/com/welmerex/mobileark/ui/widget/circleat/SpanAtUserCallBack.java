package com.welmerex.mobileark.ui.widget.circleat;

import android.view.View;

import com.welmerex.mos.workgroup.model.WorkGroupPersoninfo;

/**
 * Told which person a tapped @mention in a work-circle text names.
 */
public interface SpanAtUserCallBack {

	void onClick(View view, WorkGroupPersoninfo userModel);
}
