/*
 * Describes one folder entry in a document listing, built from JSON by toParseFileFolder. The type
 * field starts as the enterprise code "1" and is not read from JSON, so only setType changes it;
 * isSharePermit, isShareFolder and isManageFolder depend on it. The other checks each test a
 * single flag string: folderrole, foldertype, folderid or isShare. Equality and hashing use
 * folderid alone.
 */
package com.welmerex.mobileark.net.obj;

import java.io.Serializable;

import org.apache.commons.lang.StringUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class FolderList implements Serializable {

	private String folderid;
	private String foldername;
	private String folderparentid;
	private String foldertype;
	private String createtime;
	private String folderrole;
	private String isShare;

	/**
	 * Non-null default, so every type-based check starts out treating the folder as an enterprise
	 * folder.
	 */
	private String type = DocumentList.FILE_TYPE.ENTERPRISE.getValue();

	public String getFolderid() {
		return folderid;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public boolean isSharePermit() {
		return (StringUtils.isNotEmpty(type) && type
				.equals(DocumentList.FILE_TYPE.PERSON.getValue()));
	}

	public void setFolderid(String folderid) {
		this.folderid = folderid;
	}

	public String getFoldername() {
		return foldername;
	}

	public void setFoldername(String foldername) {
		this.foldername = foldername;
	}

	public String getCreatetime() {
		return createtime;
	}

	public void setCreatetime(String createtime) {
		this.createtime = createtime;
	}

	public void setFoldertype(String foldertype) {
		this.foldertype = foldertype;
	}

	public void setFolderrole(String folderrole) {
		this.folderrole = folderrole;
	}

	/**
	 * Manageable when folderrole is "1" or the folder is personal (type "2"). For example,
	 * folderrole "0" with type "2" is still manageable.
	 */
	public boolean isManageFolder() {
		return (StringUtils.isNotEmpty(folderrole) && "1".equals(folderrole))
				|| type.equals(DocumentList.FILE_TYPE.PERSON.getValue());
	}

	/**
	 * True only when folderrole is exactly "0", the same value that makes the role test in
	 * isManageFolder fail.
	 */
	public boolean isQxgxPermit() {
		return StringUtils.isNotEmpty(folderrole) && "0".equals(folderrole);
	}

	public boolean isShareFolder() {
		boolean flag = StringUtils.isNotEmpty(type)
				&& type.equals(DocumentList.FILE_TYPE.SHARE.getValue());
		return flag;
	}

	public boolean isDeptFolder() {
		return StringUtils.isNotEmpty(foldertype) && "0".equals(foldertype);
	}

	/**
	 * A folderid of "-1" marks the root; any other id, or null, gives false.
	 */
	public boolean isRootFolder() {
		return StringUtils.isNotEmpty(folderid) && "-1".equals(folderid);
	}

	public String getFolderparentid() {
		return folderparentid;
	}

	public void setFolderparentid(String folderparentid) {
		this.folderparentid = folderparentid;
	}

	public boolean isShare() {
		return StringUtils.isNotEmpty(isShare) && "1".equals(isShare);
	}

	public void setIsShare(String isShare) {
		this.isShare = isShare;
	}

	public void setShareYes() {
		this.isShare = "1";
	}

	public void setShareNo() {
		this.isShare = "0";
	}

	/**
	 * Calls equals on the other object's folderid with this folderid as the argument. This agrees
	 * with hashCode, which also uses only folderid and returns 0 for a null id.
	 */
	@Override
	public boolean equals(Object o) {
		if (o instanceof FolderList) {
			FolderList fl = (FolderList) o;
			if (fl.getFolderid().equals(folderid)) {
				return true;
			}
		}
		return false;
	}

	@Override
	public int hashCode() {
		return folderid == null ? 0 : folderid.hashCode();
	}

	/**
	 * Returns null for a null argument. Otherwise each key is read separately, so a missing key,
	 * for which getString throws JSONException, leaves only that field null. type is not set here
	 * and keeps its default.
	 */
	public static FolderList toParseFileFolder(JSONObject fileinfo) {
		FolderList fl = null;
		if (fileinfo == null) {
			return fl;
		} else {
			fl = new FolderList();
			try {
				String folderid = fileinfo.getString("folderid");
				fl.setFolderid(folderid);
			} catch (JSONException e1) {
				e1.printStackTrace();
			}

			try { // 父folderid
				String folderparentid = fileinfo.getString("folderparentid");
				fl.setFolderparentid(folderparentid);
			} catch (Exception e3) {
				e3.printStackTrace();
			}

			try {// 文件夹名称
				String foldername = fileinfo.getString("foldername");
				fl.setFoldername(foldername);
			} catch (JSONException e2) {
				e2.printStackTrace();
			}

			try {// 创建时间
				String createtime = fileinfo.getString("createtime");
				fl.setCreatetime(createtime);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			try {
				// 0为部门文件夹
				String foldertype = fileinfo.getString("foldertype");
				fl.setFoldertype(foldertype);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			try {
				// 1表示该文件夹可管理
				String folderrole = fileinfo.getString("folderrole");
				fl.setFolderrole(folderrole);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			try {
				String isshare = fileinfo.getString("isshare");
				fl.setIsShare(isshare);
			} catch (Exception e1) {
				e1.printStackTrace();
			}
		}
		return fl;
	}
}
