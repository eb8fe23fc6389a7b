/*
 * Holds one filter label for the work circle message list.
 */
package com.welmerex.mobileark.net.obj.workcircle;

/**
 * 工作圈消息筛选项，filter 为显示的名称
 */
public class Filter {

	public String filter;

	public Filter(String filter) {
		this.filter = filter;
	}
}
