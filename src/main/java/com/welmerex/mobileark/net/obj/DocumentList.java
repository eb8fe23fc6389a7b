/*
 * Describes one file entry from a document listing, filled from JSON by parseFormJson or through
 * setters. Flag checks such as isPermitDownload, isPreviewPermit and isMorePermit each test
 * whether a string equals "1". isShareFolder and isSharePermit compare fType against the FILE_TYPE
 * codes. fType is not read from JSON here, so it stays null, and both checks stay false, until
 * setfType is called. Equality and hashing use only documentid, so two entries with the same id
 * match in sets and lists whatever their other fields hold.
 */
package com.welmerex.mobileark.net.obj;

import com.welmerex.util.Utils;

import java.io.Serializable;

import org.apache.commons.lang.StringUtils;
import org.json.JSONArray;
import org.json.JSONObject;

public class DocumentList implements Serializable {

	/**
	 * String codes compared with fType; getValue returns the code, not the constant name.
	 */
	public static enum FILE_TYPE {
		ENTERPRISE("1"), PERSON("2"), SHARE("3");

		private String value;

		private FILE_TYPE(String val) {
			this.value = val;
		}

		public String getValue() {
			return value;
		}
	}

	private String size;
	private String documentname; // 文档名称
	private String documentdesc; // 文档描述
	private String documentid;
	private String type;
	private String createtime;
	// 判断文件是否可以下载,1可以下载
	private String downloadflag;
	private String folderid;
	private String sequ;
	private String foldername;
	private String[] previewurl;
	private String articleId;
	private String documentrole;
	private String documentcreater;
	private String preview;
	private String isShare;

	/**
	 * 全路径文件夹名称
	 */
	private String fullpathfoldername;
	/**
	 * 1、企业网盘文件 2、个人文件 3、共享文件
	 */
	private String fType;

	public String getArticleId() {
		return articleId;
	}

	public String getSequ() {
		return sequ;
	}

	public void setArticleId(String articleid) {
		this.articleId = articleid;
	}

	public void setSequ(String sequ) {
		this.sequ = sequ;
	}

	/**
	 * True only when downloadflag is exactly "1"; null, empty or any other value denies download.
	 */
	public boolean isPermitDownload() {
		boolean flag = StringUtils.isNotEmpty(downloadflag) ? "1"
				.equals(downloadflag) : false;
		return flag;

	}

	public boolean isMorePermit() {
		boolean flag = StringUtils.isNotEmpty(documentrole) ? "1"
				.equals(documentrole) : false;
		return flag;
	}

	/**
	 * True for fType "3" (SHARE), while isSharePermit below needs "2" (PERSON), so no entry passes
	 * both checks.
	 */
	public boolean isShareFolder() {
		boolean flag = (StringUtils.isNotEmpty(fType) && fType
				.equals(FILE_TYPE.SHARE.getValue()));
		return flag;
	}

	public boolean isPreviewPermit() {
		boolean flag = StringUtils.isNotEmpty(preview) ? "1".equals(preview)
				: false;
		return flag;
	}

	public boolean isSharePermit() {
		boolean flag = (StringUtils.isNotEmpty(fType) && fType
				.equals(FILE_TYPE.PERSON.getValue()));
		return flag;
	}

	public void setfType(String fType) {
		this.fType = fType;
	}

	public String getFolderid() {
		return folderid;
	}

	public void setFolderid(String folderid) {
		this.folderid = folderid;
	}

	public String[] getPreviewurl() {
		return previewurl;
	}

	public void setPreviewurl(String[] previewurl) {
		this.previewurl = previewurl;
	}

	public String getCreatetime() {
		return createtime;
	}

	public void setCreatetime(String createtime) {
		this.createtime = createtime;
	}

	public String getDocumentname() {
		return documentname;
	}

	public void setDocumentname(String documentname) {
		this.documentname = documentname;
	}

	public String getDocumentid() {
		return documentid;
	}

	public void setDocumentid(String documentid) {
		this.documentid = documentid;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	private String documenturl;

	public String getDocumenturl() {
		return documenturl;
	}

	public void setDocumenturl(String documenturl) {
		this.documenturl = documenturl;
	}

	public String getDownloadflag() {
		return downloadflag;
	}

	public void setDownloadflag(String downloadflag) {
		this.downloadflag = downloadflag;
	}

	public String getSize() {
		return size;
	}

	/**
	 * Passes size through Utils.parseToFloat and then Utils.parseNetFileSize. If
	 * NumberFormatException is thrown, the result is an empty string rather than null.
	 */
	public String getNetSize() {

		String netSize = "";
		try {
			float appSize = Utils.parseToFloat(size, 0);
			netSize = Utils.parseNetFileSize(appSize);
		} catch (NumberFormatException e) {
			e.printStackTrace();
		}
		return netSize;

	}

	public String getFullpathfoldername() {
		return fullpathfoldername;
	}

	public void setFullpathfoldername(String fullpathfoldername) {
		this.fullpathfoldername = fullpathfoldername;
	}

	public void setSize(String size) {
		this.size = size;
	}

	public String getDocumentrole() {
		return documentrole;
	}

	public void setDocumentrole(String documentrole) {
		this.documentrole = documentrole;
	}

	public String getDocumentdesc() {
		return documentdesc;
	}

	public void setDocumentdesc(String documentdesc) {
		this.documentdesc = documentdesc;
	}

	public String getDocumentcreater() {
		return documentcreater;
	}

	public void setDocumentcreater(String documentcreater) {
		this.documentcreater = documentcreater;
	}

	public String getPreview() {
		return preview;
	}

	public void setPreview(String preview) {
		this.preview = preview;
	}

	/**
	 * Returns null only for a null argument. Each key is read in its own try block, so a missing
	 * key, for which org.json's getString throws, leaves only that field null and prints the stack
	 * trace. The remaining keys are still read.
	 */
	public static DocumentList parseFormJson(JSONObject jso) {
		DocumentList doc = null;
		if (jso != null) {
			doc = new DocumentList();
			try {
				String documentname = jso.getString("documentname");
				doc.setDocumentname(documentname);
			} catch (Exception e1) {
				e1.printStackTrace();
			}

			try {
				String documentdesc = jso.getString("documentdesc");
				doc.setDocumentdesc(documentdesc);
			} catch (Exception e1) {
				e1.printStackTrace();
			}
			try {
				String documentid = jso.getString("documentid");
				doc.setDocumentid(documentid);
			} catch (Exception e1) {
				e1.printStackTrace();
			}
			try {
				String foldername = jso.getString("foldername");
				doc.setFoldername(foldername);
			} catch (Exception e1) {
				e1.printStackTrace();
			}
			try {
				String type = jso.getString("type");
				doc.setType(type);
			} catch (Exception e1) {
				e1.printStackTrace();
			}

			try {
				String folderid = jso.getString("folderid");
				doc.setFolderid(folderid);
			} catch (Exception e1) {
				e1.printStackTrace();
			}
			try {
				String documenturl = jso.getString("documenturl");
				doc.setDocumenturl(documenturl);
			} catch (Exception e1) {
				e1.printStackTrace();
			}
			try {
				String downloadflag = jso.getString("downloadflag");
				doc.setDownloadflag(downloadflag);
			} catch (Exception e1) {
				e1.printStackTrace();
			}

			try {
				String preview = jso.getString("preview");
				doc.setPreview(preview);
			} catch (Exception e1) {
				e1.printStackTrace();
			}

			try {
				String createtime = jso.getString("createtime");
				doc.setCreatetime(createtime);
			} catch (Exception e1) {
				e1.printStackTrace();
			}
			try {
				String size = jso.getString("size");
				doc.setSize(size);
			} catch (Exception e1) {
				e1.printStackTrace();
			}

			try {
				String documentrole = jso.getString("documentrole");
				doc.setDocumentrole(documentrole);
			} catch (Exception e1) {
				e1.printStackTrace();
			}

			try {
				String documentcreater = jso.getString("documentcreater");
				doc.setDocumentcreater(documentcreater);
			} catch (Exception e1) {
				e1.printStackTrace();
			}
			try {
				String isshare = jso.getString("isshare");
				doc.setIsShare(isshare);
			} catch (Exception e1) {
				e1.printStackTrace();
			}

			try {
				// Checked with has first, so an absent fullpathfoldername is skipped without
				// printing a stack trace.
				if (jso.has("fullpathfoldername")) {
					String fullpathfoldername = jso
							.getString("fullpathfoldername");
					doc.setFullpathfoldername(fullpathfoldername);
				}
			} catch (Exception e1) {
				e1.printStackTrace();
			}

			// The array is copied into a String[] of the same length. setPreviewurl runs only
			// after the whole loop, so a missing key or a failure on any element leaves previewurl
			// null rather than partly filled.
			try {
				JSONArray filepreviewurl = jso.getJSONArray("previewurl");
				String[] filepreviewurls = new String[filepreviewurl.length()];
				for (int k = 0; k < filepreviewurl.length(); k++) {
					String url = filepreviewurl.getString(k);
					filepreviewurls[k] = url;
				}
				doc.setPreviewurl(filepreviewurls);
			} catch (Exception e) {
				e.printStackTrace();
			}

		}
		return doc;
	}

	/**
	 * Truncates the parsed size to int before multiplying by 1024. If size "2.7" parses as 2.7,
	 * the cast gives 2 and the result is 2048. A null or empty size returns 0 without parsing, and
	 * an exception during parsing also leaves 0.
	 */
	public int getSizeInByte() {
		int appSize_ = 0;
		if (StringUtils.isNotEmpty(size)) {
			try {
				float appSize = Utils.parseToFloat(size, 0);
				appSize_ = (int) appSize;
				appSize_ *= 1024;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return appSize_;
	}

	/**
	 * Matches only on documentid through StringUtils.equals, so two entries whose ids are both
	 * null also count as equal. hashCode returns 0 for a null id, which keeps the two consistent.
	 */
	@Override
	public boolean equals(Object obj) {
		if (obj instanceof DocumentList) {
			DocumentList doc = (DocumentList) obj;
			if (StringUtils.equals(doc.getDocumentid(), this.documentid)) {
				return true;
			}
		}
		return false;
	}

	@Override
	public int hashCode() {
		return documentid == null ? 0 : documentid.hashCode();
	}

	public String getFoldername() {
		return foldername;
	}

	public void setFoldername(String foldername) {
		this.foldername = foldername;
	}

	/**
	 * True only for "1". setShareYes and setShareNo write "1" and "0" into the same field that
	 * parseFormJson fills from the isshare key.
	 */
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

}
