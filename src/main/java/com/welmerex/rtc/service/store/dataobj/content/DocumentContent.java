/*
 * Holds the metadata of a file sent in slices and converts it to and from a JSON object whose keys
 * match the field names. parseContent fills the fields and, when no slice count is given, derives
 * one through setDocumentSize; toString writes the object back out.
 */
package com.welmerex.rtc.service.store.dataobj.content;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

public class DocumentContent {
    public String fileid;
    public long filesize;
    public String filename;
    public String filemd5;
    public int slicesize = 1024*1024;
    public int slicenum;
    /**
     * The slice count is the size divided by slicesize, rounded up: 2621440 bytes with
     * 1048576-byte slices gives 2 with remainder 524288, so 3 slices. A slicesize of 0 throws
     * ArithmeticException.
     */
    public void setDocumentSize(long size)
    {
        filesize = size;
        slicenum = (int)(filesize / slicesize);
        if(filesize % slicesize != 0)
            slicenum +=1;
    }

    /**
     * Absent keys keep their defaults. slicesize is read before slicenum is derived, so a
     * slicesize sent in the JSON is used. Bad JSON or a wrong value type is caught and printed,
     * and the fields set so far are returned.
     */
    public static DocumentContent parseContent(String content)
    {
        DocumentContent doc = new DocumentContent();
        try {
            JsonParser parser = new JsonParser();
            JsonElement jelement = parser.parse(content);
            JsonObject jobject = jelement.getAsJsonObject();
            if(jobject.has("fileid"))
                doc.fileid = jobject.get("fileid").getAsString();
            if(jobject.has("filesize"))
                doc.filesize = jobject.get("filesize").getAsLong();
            if(jobject.has("filename"))
                doc.filename = jobject.get("filename").getAsString();
            if(jobject.has("filemd5"))
                doc.filemd5 = jobject.get("filemd5").getAsString();
            if(jobject.has("slicesize"))
                doc.slicesize = jobject.get("slicesize").getAsInt();
            if(jobject.has("slicenum"))
                doc.slicenum = jobject.get("slicenum").getAsInt();
            else
            {
                doc.setDocumentSize(doc.filesize);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return doc;
    }

    public String toString() {
        JsonObject obj = new JsonObject();
        if(fileid!=null)
            obj.addProperty("fileid",fileid);
        // filesize is left out only when it is exactly -1, so the default 0 is still written.
        if(filesize!=-1)
            obj.addProperty("filesize",filesize);
        if(filename!=null)
            obj.addProperty("filename",filename);
        if(filemd5!=null)
            obj.addProperty("filemd5",filemd5);
        obj.addProperty("slicesize",slicesize);
        obj.addProperty("slicenum",slicenum);
        return  obj.toString();
    }
}
