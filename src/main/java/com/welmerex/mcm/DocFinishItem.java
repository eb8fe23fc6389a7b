/*
 * Holds one row of mobark_doc_finish as McmDbUtil.getFinishItems reads it; DocBiz uses the local
 * path of these rows to find a document's downloaded file.
 */
package com.welmerex.mcm;

import java.io.Serializable;

/**
 * A finished transfer (download, or upload) shown in the transfer list.
 */
public class DocFinishItem implements Serializable {

	private static final long serialVersionUID = -2165390411227734316L;

	/** Transfer kind as stored in mobark_doc_finish: "1" download, "2" upload. */
	private String type;
	/**
	 * This is not a key: the table is keyed by an autoincrement id, so one document can have
	 * several finished rows, and getFinishItems returns them newest first.
	 */
	private String documentid;
	private String documentname;
	/** File extension without the dot. */
	private String fType;
	private String folderName;
	/**
	 * Can point to a file that has since been deleted; DocBiz skips rows whose path is empty or
	 * whose file no longer exists.
	 */
	private String localPath;
	private long size;
	/**
	 * addFinishedDownload writes this as "yyyy-MM-dd HH:mm:ss" with the US locale.
	 */
	private String finishtime;

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getDocumentid() {
		return documentid;
	}

	public void setDocumentid(String documentid) {
		this.documentid = documentid;
	}

	public String getDocumentname() {
		return documentname;
	}

	public void setDocumentname(String documentname) {
		this.documentname = documentname;
	}

	public String getfType() {
		return fType;
	}

	public void setfType(String fType) {
		this.fType = fType;
	}

	public String getFolderName() {
		return folderName;
	}

	public void setFolderName(String folderName) {
		this.folderName = folderName;
	}

	public String getLocalPath() {
		return localPath;
	}

	public void setLocalPath(String localPath) {
		this.localPath = localPath;
	}

	public long getSize() {
		return size;
	}

	public void setSize(long size) {
		this.size = size;
	}

	public String getFinishtime() {
		return finishtime;
	}

	public void setFinishtime(String finishtime) {
		this.finishtime = finishtime;
	}
}
