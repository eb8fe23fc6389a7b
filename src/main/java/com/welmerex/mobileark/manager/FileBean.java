package com.welmerex.mobileark.manager;

/**
 * What the organisation tree is built from: a department or a person with the id of its parent
 * ("-1" at the top). TreeListViewAdapter reads these fields by name.
 */
public class FileBean {
	private String id;
	private String pId;
	private String name;
	private String pinyin;
	/** "group" or "member". */
	private String type;
	private int count;

	public FileBean(String id, String pId, String name, String pinyin, String type, int count) {
		this.id = id;
		this.pId = pId;
		this.name = name;
		this.pinyin = pinyin;
		this.type = type;
		this.count = count;
	}
}
