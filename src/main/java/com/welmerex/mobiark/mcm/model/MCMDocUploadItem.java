/*
 * Describes one queued or running document upload: its target folder, local file, checksum, owner
 * and progress state. MCMDocUploadCallback moves the state on as the server answers.
 */
package com.welmerex.mobiark.mcm.model;

import java.io.Serializable;

/**
 * A file being uploaded to a document folder, with its state (0 waiting, 1 uploading, 2 done,
 * 3 failed).
 */
public class MCMDocUploadItem implements Serializable {

	/**
	 * This fixed value lets items serialized earlier still be read back after compatible field
	 * changes.
	 */
	private static final long serialVersionUID = -4419585427215302155L;

	private String folderid;
	private String folderType;
	private String folderName;
	private String md5;
	private String filePath;
	private String fileName;
	private String categoryName;
	/**
	 * A new item starts at 0 (waiting). MCMDocUploadCallback sets 1 when the data post starts, 2
	 * when the server reports the file is complete, and 3 on a local, network or server failure.
	 */
	private int uploadState;
	private String createtime;
	private String ownAccount;
	private String ecid;

	public String getFolderid() { return folderid; }
	public void setFolderid(String folderid) { this.folderid = folderid; }
	public String getFolderType() { return folderType; }
	public void setFolderType(String folderType) { this.folderType = folderType; }
	public String getFolderName() { return folderName; }
	public void setFolderName(String folderName) { this.folderName = folderName; }
	public String getMd5() { return md5; }
	public void setMd5(String md5) { this.md5 = md5; }
	public String getFilePath() { return filePath; }
	public void setFilePath(String filePath) { this.filePath = filePath; }
	public String getFileName() { return fileName; }
	public void setFileName(String fileName) { this.fileName = fileName; }
	public String getCategoryName() { return categoryName; }
	public void setCategoryName(String categoryName) { this.categoryName = categoryName; }
	public int getUploadState() { return uploadState; }
	/**
	 * No range check is done here, so any int is stored as given.
	 */
	public void setUploadState(int uploadState) { this.uploadState = uploadState; }
	public String getCreatetime() { return createtime; }
	public void setCreatetime(String createtime) { this.createtime = createtime; }
	public String getOwnAccount() { return ownAccount; }
	public void setOwnAccount(String ownAccount) { this.ownAccount = ownAccount; }
	public String getEcid() { return ecid; }
	public void setEcid(String ecid) { this.ecid = ecid; }
}
