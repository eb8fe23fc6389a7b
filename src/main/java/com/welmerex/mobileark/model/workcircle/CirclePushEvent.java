/*
 * Event whose only field holds the circle's id, left null until set.
 */
package com.welmerex.mobileark.model.workcircle;

/**
 * 推送通知当前用户成为某圈子管理员的事件（EventBus），id 为圈子编号
 */
public class CirclePushEvent {

	public String id;
}
