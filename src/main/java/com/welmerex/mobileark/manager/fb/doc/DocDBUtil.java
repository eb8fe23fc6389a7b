package com.welmerex.mobileark.manager.fb.doc;

/**
 * 文档与反馈记录所在的本地数据库
 */
public class DocDBUtil {

	/** 数据库名 */
	public static final String DB_NAME = "mobileark_doc.db";
}
