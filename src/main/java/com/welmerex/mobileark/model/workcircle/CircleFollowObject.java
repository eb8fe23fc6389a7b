/*
 * Event for a circle's follow state; the constructor sets only circleInfo, so type stays 0 unless
 * set afterwards.
 */
package com.welmerex.mobileark.model.workcircle;

import com.welmerex.mos.workgroup.model.WorkGroupinfo;

/**
 * 工作圈关注状态变化的事件（EventBus）：circleInfo 为圈子信息；type 为 1 表示圈子已解散或不再存在
 */
public class CircleFollowObject {

	public WorkGroupinfo circleInfo;
	public int type;

	public CircleFollowObject(WorkGroupinfo circleInfo) {
		this.circleInfo = circleInfo;
	}
}
