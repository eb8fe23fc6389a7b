/*
 * Holds the download data of one application module and resolves where to fetch it. getDownloadUrl
 * keeps an address that starts with "http" and passes any other value to Global to build the full
 * address. isLocalFolderExist asks Utils whether the module folder for the application id and type
 * is present, and isCorrectNetwork hands the network label to AppManager.
 */
package com.welmerex.mobileark.net.obj;

import com.welmerex.mobileark.manager.AppManager;
import com.welmerex.mobileark.model.Global;
import com.welmerex.util.Utils;

public class AppModule {
	private String appmoduleurl;
	private String applicationid;
	private String apptype;
	private String modulemd5;
	private String appversion;
	/**
	 * Starts as an empty string rather than null, so isCorrectNetwork passes an empty label when
	 * none has been set.
	 */
	private String appnetworklabel = "";

	public String getApplicationid() {
		return applicationid;
	}

	public void setApplicationid(String applicationid) {
		this.applicationid = applicationid;
	}

	public String getApptype() {
		return apptype;
	}

	public void setApptype(String apptype) {
		this.apptype = apptype;
	}

	public String getModulemd5() {
		return modulemd5;
	}

	public void setModulemd5(String modulemd5) {
		this.modulemd5 = modulemd5;
	}

	public String getAppversion() {
		return appversion;
	}

	public void setAppversion(String appversion) {
		this.appversion = appversion;
	}

	public String getAppmoduleurl() {
		return appmoduleurl;
	}

	public void setAppmoduleurl(String appmoduleurl) {
		this.appmoduleurl = appmoduleurl;
	}

	public String getAppnetworklabel() {
		return appnetworklabel;
	}

	public void setAppnetworklabel(String appnetworklabel) {
		this.appnetworklabel = appnetworklabel;
	}

	public String getDownloadUrl() {
		String url = appmoduleurl;
		if (!url.startsWith("http")) {
			return Global.getInstance().getFileDownloadUrl(url);
		}

		return url;
	}

	public boolean isLocalFolderExist() {
		return Utils.isModuleFolderExist(applicationid, apptype);
	}

	public boolean isCorrectNetwork() {
		return AppManager.getInstance().isCorrectNetwork(appnetworklabel);
	}
}
