package com.welmerex.mobileark.service.event;

/**
 * 系统消息已变化的事件（EventBus），各处据此刷新未读角标
 */
public class EventRefreshSysMsg {
}
