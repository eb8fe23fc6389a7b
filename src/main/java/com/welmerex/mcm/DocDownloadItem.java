/*
 * Holds one row of the download queue table mobark_doc_download; its fields match that table's
 * columns one to one. McmDbUtil.resetDocDownloadQueen works on the state values, and DocBiz reads
 * the document id and local path to find and open the file.
 */
package com.welmerex.mcm;

import java.io.Serializable;

/**
 * A cloud document in the download list: which document it is, where it was downloaded to and
 * how far the download got (state).
 */
public class DocDownloadItem implements Serializable {

	/**
	 * Java serialization checks this value, so changing it makes copies serialized earlier
	 * unreadable.
	 */
	private static final long serialVersionUID = 7023196455312187745L;

	/** Download states. */
	public static final int STATE_WAIT = 0;
	public static final int STATE_DOWNLOADING = 1;
	public static final int STATE_FINISHED = 2;
	public static final int STATE_FAILED = 3;
	/**
	 * Paused is 5 here but 4 in DocUploadItem, and no value 4 is defined in this class; do not
	 * share state numbers between the two classes.
	 */
	public static final int STATE_PAUSED = 5;

	/**
	 * This is the primary key of mobark_doc_download, so the queue holds one row per document.
	 * DocBiz also uses it to look up the finished-download rows of the same document.
	 */
	private String documentid;
	private String documentname;
	/** File extension without the dot, e.g. "docx". */
	private String type;
	private String folderName;
	/**
	 * DocBiz.doOpenFile tries this path first and falls back to the newest finished-download
	 * record of the document when the path is null or the file is gone.
	 */
	private String localPath;
	private String url;
	private long size;
	/**
	 * Holds one of the STATE_ values. resetDocDownloadQueen moves rows in STATE_WAIT or
	 * STATE_DOWNLOADING to a given state and leaves rows in any other state unchanged.
	 */
	private int state;
	private String createtime;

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

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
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

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public long getSize() {
		return size;
	}

	public void setSize(long size) {
		this.size = size;
	}

	public int getState() {
		return state;
	}

	public void setState(int state) {
		this.state = state;
	}

	public String getCreatetime() {
		return createtime;
	}

	public void setCreatetime(String createtime) {
		this.createtime = createtime;
	}
}
