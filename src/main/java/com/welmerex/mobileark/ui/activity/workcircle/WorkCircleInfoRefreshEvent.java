package com.welmerex.mobileark.ui.activity.workcircle;

import com.welmerex.mos.workgroup.model.WorkGroupinfo;

/**
 * Posted on the event bus after an article was published from a circle's own page; that page
 * (CircleListActivity of the same circle id) reloads.
 */
public class WorkCircleInfoRefreshEvent {

	public WorkGroupinfo workGroupinfo;
}
