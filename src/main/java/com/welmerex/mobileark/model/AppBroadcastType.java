/*
 * Immutable event object; the action name and its data are set once in the constructor and have no
 * setters.
 */
package com.welmerex.mobileark.model;

/**
 * 应用列表变化的事件（EventBus）：typeString 为动作名，obj 为相关数据（如全部应用列表）
 */
public class AppBroadcastType {

	private String typeString;
	private Object obj;

	public AppBroadcastType(String typeString, Object obj) {
		this.typeString = typeString;
		this.obj = obj;
	}

	public String getTypeString() {
		return typeString;
	}

	public Object getObj() {
		return obj;
	}
}
