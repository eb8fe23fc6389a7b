/*
 * Serializable data holder for one child node of the organization tree, such as a unit, a person
 * or a group; each constructor fills a different subset of the public fields.
 */
package com.welmerex.mobileark.manager;

import java.io.Serializable;

/**
 * 机构树的子节点每一个bean
 */
public class OrgLinearChildBean implements Serializable {
	public String photoUrl;// icon的图片路径，如果没有使用默认的图片
	public String contactid;
	public String displayname;
	public String jianpin;
	public String num;
	public String type;// 0最上层分过/...，1单位/...， 2人员，3群，4四级目录
							
	public String im_account;// YYH账号，用来id判断人员是否要标记为已选择的
	public String userName;// username
	public String groupfullid;
	public String fullName;
	public String telephonenumber;
	public String mobile;
	public String mail;
	
	public boolean activeuser;// 人员被激活状态

	/**
	 * Leaves every field at its default: all strings null and activeuser false.
	 */
	public OrgLinearChildBean() {

	}

	// 会话列表查询后显示群成员（人员）的构造函数
	public OrgLinearChildBean(String contactid, String displayname, String jianpin) {
		this.contactid = contactid;
		this.displayname = displayname;
		this.jianpin = jianpin;
	}

	// 通过type判断要不要给photoUrl赋值 群 不需要头像 人员需要
	public OrgLinearChildBean(String type,String photoUrl ,String contactid,
							  String displayname,
							  String jianpin,
							  String num) {

		this.contactid = contactid;
		this.displayname = displayname;
		this.jianpin = jianpin;
		this.num = num;
		this.type = type;
		// photoUrl is kept only for type "2" and otherwise stays null; calling equals on the
		// literal also accepts a null type without throwing.
		if("2".equals(type)){
			this.photoUrl = photoUrl;
		}
	}

	public OrgLinearChildBean(String type ,String photoUrl ,String contactid,
							  String displayname,
							  String jianpin,
							  String num,
							  String im_account,
							  String userName,
							  String mail,
							  String mobile,
							  String telephonenumber,
							  boolean activeuser) {

		this.contactid = contactid;
		this.displayname = displayname;
		this.jianpin = jianpin;
		this.num = num;
		this.type = type;
		// Same rule as the shorter constructor: any other type leaves photoUrl null even when one
		// is passed.
		if("2".equals(type)){
		this.photoUrl = photoUrl;
		}
		this.im_account = im_account;
		this.userName = userName;
		this.mail = mail;
		this.mobile = mobile;
		this.telephonenumber = telephonenumber;
		this.activeuser = activeuser;
	}



}
