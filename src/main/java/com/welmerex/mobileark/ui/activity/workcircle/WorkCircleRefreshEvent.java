package com.welmerex.mobileark.ui.activity.workcircle;

import com.welmerex.mos.workgroup.model.WorkGroupinfo;

/**
 * Posted on the event bus after an article was published in the circle workGroupinfo; the
 * work-circle tab reloads its list.
 */
public class WorkCircleRefreshEvent {

	public WorkGroupinfo workGroupinfo;
}
