/*
 * Parses a folder tree response into the root folder id and name and a map from parent folder id
 * to that parent's child folders. Every folder is stamped with type, which defaults to the
 * enterprise file type and can be changed with setType before init. Root id, root name and the
 * folder list are each read in separate try blocks, so one missing value does not block the
 * others.
 */
package com.welmerex.mobileark.net.rsp.mcm;

import com.welmerex.mobileark.net.obj.DocumentList;
import com.welmerex.mobileark.net.obj.FolderList;
import com.welmerex.mobileark.net.rsp.BaseJsonResponseMsg;

import java.util.ArrayList;
import java.util.HashMap;

import org.apache.http.HttpResponse;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetFolderListRsp extends BaseJsonResponseMsg {

	private HashMap<String, ArrayList<FolderList>> fMap = new HashMap<String, ArrayList<FolderList>>();

	private String folderrootid;
	private String folderrootname;
	
	private String type = DocumentList.FILE_TYPE.ENTERPRISE.getValue();

	public void setType(String type) {
		this.type = type;
	}

	public GetFolderListRsp() {
		setMsgno(1060);
	}

	@Override
	public void init(HttpResponse httpresponse) {
		super.init(httpresponse);
		if (isOK()) {

			try {
				folderrootid = jso.getString("folderrootid");
			} catch (JSONException e1) {
				e1.printStackTrace();
			}

			try {
				folderrootname = jso.getString("folderrootname");
			} catch (JSONException e1) {
				e1.printStackTrace();
			}

			try {
				if (!jso.isNull("folderlist")) {
					toParseFileFolder();
				}

			} catch (JSONException e) {
				e.printStackTrace();
			}
			
		}

	}

	private void toParseFileFolder() throws JSONException {
		JSONArray fileinfos = jso.getJSONArray("folderlist");
		for (int j = 0; j < fileinfos.length(); j++) {
			JSONObject fileinfo = fileinfos.getJSONObject(j);
			if (fileinfo != null) {
				FolderList fileFolder = FolderList.toParseFileFolder(fileinfo);
				if (fileFolder != null) {
					fileFolder.setType(type);
					addToMap(fileFolder);
				}
			}
		}
	}

	/**
	 * Groups folders by parent id in arrival order: folders A and B under parent p and C under q
	 * give {p: [A, B], q: [C]}; a null parent id becomes a null key.
	 */
	private void addToMap(FolderList folder) {
		ArrayList<FolderList> arrayList = fMap.get(folder.getFolderparentid());
		if (arrayList == null) {
			ArrayList<FolderList> flist = new ArrayList<FolderList>();
			flist.add(folder);
			fMap.put(folder.getFolderparentid(), flist);

		} else {
			arrayList.add(folder);
		}

	}

	public HashMap<String, ArrayList<FolderList>> getfMap() {
		return fMap;
	}

	public String getFolderrootid() {
		return folderrootid;
	}

	public String getFolderrootname() {
		return folderrootname;
	}

}
