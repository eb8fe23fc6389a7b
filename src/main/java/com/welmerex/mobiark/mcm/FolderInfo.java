/*
 * Holds one folder's id, parent id, name, creation time and type as strings, filled from JSON by
 * toParseFileFolder. The type and root checks compare the stored strings against fixed codes,
 * while the share and manage checks return constants. Equality is by folder id.
 */
package com.welmerex.mobiark.mcm;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

// Folder entity
public class FolderInfo implements Serializable {

    /**
     * An explicit serialVersionUID makes Java serialization use this value instead of computing
     * one from the class structure.
     */
    private static final long serialVersionUID = -7364150319919295637L;
    private String foldername;
    private String createtime;
    private String folderid;
    private String folderparentid;
    private String foldertype;

    public String getFolderid() {
        return folderid;
    }

    /**
     * Returns true for every folder; no field is consulted.
     */
    public boolean isSharePermit() {
        return true;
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

    /**
     * Constant true, like isSharePermit.
     */
    public boolean isManageFolder() {
        return true;
    }

    public boolean isShareFolder() {
        return false;
    }

    // Folder type "0" marks a department folder
    public boolean isDeptFolder() {
        // Example: foldertype "0" gives true, "2" gives false, and a null type (key absent from
        // the JSON) gives false.
        return foldertype != null ? ("0".equals(foldertype)) : false;
    }

    // The root folder has the id "-1"
    public boolean isRootFolder() {
        // A folderid of "-1" gives true; any other id, or null, gives false.
        return folderid != null ? ("-1".equals(folderid)) : false;
    }

    public String getFolderparentid() {
        return folderparentid;
    }

    public void setFolderparentid(String folderparentid) {
        this.folderparentid = folderparentid;
    }

    /**
     * Matches on folderid alone, as DocumentInfo does with documentid; a null id on obj makes the
     * result false.
     */
    public boolean equals(Object obj) {
        if (obj instanceof FolderInfo) {
            FolderInfo folder = (FolderInfo) obj;
            if (folder.getFolderid() != null && folder.getFolderid().equals(folderid))
                return true;
        }
        return false;
    }

    public static FolderInfo toParseFileFolder(JSONObject fileinfo) {
        FolderInfo folder = null;
        // Null JSON gives a null folder rather than an empty one.
        if (fileinfo == null) {
            folder = null;
        } else {
            folder = new FolderInfo();
            // Each key sits in its own try, so a missing key leaves that field null and parsing
            // continues with the next one.
            try {
                String folderid = fileinfo.getString("folderid");
                folder.setFolderid(folderid);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            // Only this read catches every Exception; the other reads catch JSONException alone,
            // so any other exception thrown there reaches the caller.
            try {
                String folderparentid = fileinfo.getString("folderparentid");
                folder.setFolderparentid(folderparentid);
            } catch (Exception e) {
                e.printStackTrace();
            }

            try {
                String foldername = fileinfo.getString("foldername");
                folder.setFoldername(foldername);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            try {
                String createtime = fileinfo.getString("createtime");

                folder.setCreatetime(createtime);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            try {
                String foldertype = fileinfo.getString("foldertype");
                folder.setFoldertype(foldertype);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return folder;
    }

}
