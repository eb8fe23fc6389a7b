package com.welmerex.mobileark.service.event;

/**
 * 提醒列表已从服务器刷新的事件（EventBus）
 */
public class EventRefreshRemind {
}
