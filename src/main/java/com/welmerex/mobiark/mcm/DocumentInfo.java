/*
 * Holds one document's metadata as strings and builds it from a JSON object. parseFormJson copies
 * up to ten known keys into the fields through the setters. The boolean helpers and the size
 * methods then read those raw strings on demand instead of storing parsed values. A flag counts as
 * set only when it equals "1", and size is parsed on each call, once for display text and once as
 * a byte count. Two instances are equal when their documentid strings match.
 */
package com.welmerex.mobiark.mcm;

import com.welmerex.mobiark.mcm.util.MCMUtils;

import org.json.JSONObject;

// Document entity, also used for shared files
public class DocumentInfo {
    private String folderid;
    private String createtime;
    private String documentname;
    private String documentid;
    private String type;    // 1: enterprise document, 2: personal document
    /**
     * Download permission flag; only the exact string "1" grants download in isPermitDownload, so
     * "0", "true" or null all deny it.
     */
    private String downloadflag;
    /**
     * Kept as the raw string from JSON; getNetSize and getSizeInByte parse it again on every call.
     */
    private String size;
    private String documentdesc;
    private String documentcreater;
    private String preview;
    /**
     * Maps each document kind to its string code; "1" and "2" are the same values the type field's
     * comment lists, and the agent sends "2" for personal documents.
     */
    public enum FILE_TYPE {
        ENTERPRISE("1"), PERSON("2"), SHARE("3");

        private String value;

        FILE_TYPE(String value) {
            this.value = value;
        }

        public String getValue() {
            return value;
        }

    }

    public boolean isPermitDownload() {
        return (downloadflag != null ? "1".equals(downloadflag) : false);
    }

    /**
     * Returns false for every document; the type field is not consulted.
     */
    public boolean isShareFolder() {
        return false;
    }

    /**
     * Same rule as isPermitDownload, applied to the preview flag: true only for "1".
     */
    public boolean isPreviewPermit() {
        return (preview != null ? "1".equals(preview) : false);
    }

    public String getFolderid() {
        return folderid;
    }

    public void setFolderid(String folderid) {
        this.folderid = folderid;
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

    public String getDownloadflag() {
        return downloadflag;
    }

    public void setDownloadflag(String downloadflag) {
        this.downloadflag = downloadflag;
    }

    public String getSize() {
        return size;
    }

    // Document size formatted for display
    public String getNetSize() {
        // Starts empty so that a NumberFormatException from parsing or formatting yields ""
        // instead of reaching the caller.
        String netSize = "";
        try {
            float appSize = MCMUtils.parseToFloat(size, 0.0F);
            netSize = MCMUtils.parseNetFileSize(appSize);
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        return netSize;
    }

    public void setSize(String size) {
        this.size = size;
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

    // Builds a DocumentInfo from a JSON object; missing fields are skipped
    public static DocumentInfo parseFormJson(JSONObject jsonObject) {
        // A null argument returns null, not an empty DocumentInfo.
        DocumentInfo doc = null;
        if (jsonObject != null) {
            doc = new DocumentInfo();
            // Each key is read in its own try block, so a key that is absent (getString throws
            // JSONException) leaves that field null while the remaining keys are still read.
            try {
                String documentname = jsonObject.getString("documentname");
                doc.setDocumentname(documentname);
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                String documentdesc = jsonObject.getString("documentdesc");
                doc.setDocumentdesc(documentdesc);
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                String documentid = jsonObject.getString("documentid");
                doc.setDocumentid(documentid);
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                String type = jsonObject.getString("type");
                doc.setType(type);
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                String folderid = jsonObject.getString("folderid");
                doc.setFolderid(folderid);
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                String downloadflag = jsonObject.getString("downloadflag");
                doc.setDownloadflag(downloadflag);
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                String preview = jsonObject.getString("preview");
                doc.setPreview(preview);
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                String createtime = jsonObject.getString("createtime");
                doc.setCreatetime(createtime);
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                String size = jsonObject.getString("size");
                doc.setSize(size);
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                String documentcreater = jsonObject.getString("documentcreater");
                doc.setDocumentcreater(documentcreater);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return doc;
    }

    // Size in bytes; the stored size is in kilobytes
    public int getSizeInByte() {
        // A null size returns 0 without calling the parser.
        if (size != null) {
            try {
                float appSize = MCMUtils.parseToFloat(size, 0.0F);
                // The cast drops the fraction before scaling, so if the parser yields 2.7 for
                // "2.7", the result is 2 * 1024 = 2048.
                int appSizeInt = (int) appSize;
                return appSizeInt * 1024;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return 0;
    }

    @Override
    public boolean equals(Object obj) {
        // Equality depends only on documentid; it is false when obj is not a DocumentInfo or when
        // obj's id is null, and a null id here cannot match a non-null one.
        if (obj instanceof DocumentInfo) {
            DocumentInfo doc = (DocumentInfo) obj;
            if (doc.getDocumentid() != null && doc.getDocumentid().equals(documentid)) {
                return true;
            }
        }
        return false;
    }

}
