/*
 * Holds one row of mobark_doc_upload: the local file queued for upload, the folder it goes to and
 * its progress. DocUploadBiz marks an item as uploading when the item is registered with its post,
 * and McmDbUpUtil.resetDocUploadQueen rewrites the states left unfinished.
 */
package com.welmerex.mcm;

import java.io.Serializable;

/**
 * A local file in the upload queue, with the folder it goes to and its upload state.
 */
public class DocUploadItem implements Serializable {

	/**
	 * Java serialization checks this value, so changing it makes copies serialized earlier
	 * unreadable.
	 */
	private static final long serialVersionUID = 4457801933412070171L;

	/** Upload states. */
	public static final int STATE_WAIT = 0;
	public static final int STATE_UPLOADING = 1;
	public static final int STATE_FINISHED = 2;
	public static final int STATE_FAILED = 3;
	/**
	 * Paused is 4 here but 5 in DocDownloadItem; the two state sets are not interchangeable.
	 */
	public static final int STATE_PAUSED = 4;

	/**
	 * This is the primary key of mobark_doc_upload, so the queue holds at most one entry per local
	 * file path.
	 */
	private String filePath;
	private String fileName;
	private String md5;
	private String folderid;
	private String folderType;
	private String folderName;
	/**
	 * DocUploadBiz.addUpload sets this to STATE_UPLOADING. resetDocUploadQueen moves rows in
	 * STATE_WAIT or STATE_UPLOADING to a given state.
	 */
	private int uploadState;
	private int progress;
	private String createtime;

	public String getFilePath() {
		return filePath;
	}

	public void setFilePath(String filePath) {
		this.filePath = filePath;
	}

	public String getFileName() {
		return fileName;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	public String getMd5() {
		return md5;
	}

	public void setMd5(String md5) {
		this.md5 = md5;
	}

	public String getFolderid() {
		return folderid;
	}

	public void setFolderid(String folderid) {
		this.folderid = folderid;
	}

	public String getFolderType() {
		return folderType;
	}

	public void setFolderType(String folderType) {
		this.folderType = folderType;
	}

	public String getFolderName() {
		return folderName;
	}

	public void setFolderName(String folderName) {
		this.folderName = folderName;
	}

	public int getUploadState() {
		return uploadState;
	}

	public void setUploadState(int uploadState) {
		this.uploadState = uploadState;
	}

	public int getProgress() {
		return progress;
	}

	public void setProgress(int progress) {
		this.progress = progress;
	}

	public String getCreatetime() {
		return createtime;
	}

	public void setCreatetime(String createtime) {
		this.createtime = createtime;
	}
}
