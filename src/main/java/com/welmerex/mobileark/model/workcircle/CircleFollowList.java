/*
 * Event carrying the whole followed-circle list in one public field.
 */
package com.welmerex.mobileark.model.workcircle;

import com.welmerex.mos.workgroup.model.WorkGroupinfo;

import java.util.ArrayList;

/**
 * 关注的圈子列表整体更新的事件（EventBus）
 */
public class CircleFollowList {

	public ArrayList<WorkGroupinfo> myCircleAll;
}
