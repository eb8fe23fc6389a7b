/*
 * Carries a location record, an address with longitude and latitude, plus an image file described
 * by hash, size, slices and pixel size, and converts it to and from JSON with keys named after the
 * fields. Only the file id, size and slice setters of MediaContent store anything. The filename,
 * first-slice and emoji setters are no-ops for this type.
 */
package com.welmerex.rtc.service.store.dataobj.content;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

public class LocationContent implements MediaContent{
    public String filehash;
    public int filesize;
    public String fileslices;
    public int imagewidth;
    public int imageheight;
    public String address;
    public double longitude;
    public double latitude;

    /**
     * Missing keys keep defaults of null, 0 or 0.0. filesize is read as an int here, while the
     * other content types read it as a long. Any parse or type error is caught and printed, and
     * the partly filled object is returned.
     */
    public static LocationContent parseContent(String content)
    {
        LocationContent location = new LocationContent();
        try {
            JsonParser parser = new JsonParser();
            JsonElement jelement = parser.parse(content);
            JsonObject jobject = jelement.getAsJsonObject();
            if(jobject.has("filehash"))
                location.filehash = jobject.get("filehash").getAsString();
            if(jobject.has("filesize"))
                location.filesize = jobject.get("filesize").getAsInt();
            if(jobject.has("fileslices"))
                location.fileslices = jobject.get("fileslices").getAsString();
            if(jobject.has("imagewidth"))
                location.imagewidth = jobject.get("imagewidth").getAsInt();
            if(jobject.has("imageheight"))
                location.imageheight = jobject.get("imageheight").getAsInt();
            if(jobject.has("address"))
                location.address = jobject.get("address").getAsString();
            if(jobject.has("longitude"))
                location.longitude = jobject.get("longitude").getAsDouble();
            if(jobject.has("latitude"))
                location.latitude = jobject.get("latitude").getAsDouble();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return location;
    }

    /**
     * Every key is written whatever its value, and Gson adds a null string as a JSON null.
     */
    public String toString() {
        JsonObject obj = new JsonObject();
        obj.addProperty("filehash",filehash);
        obj.addProperty("filesize",filesize);
        obj.addProperty("fileslices",fileslices);
        obj.addProperty("imagewidth",imagewidth);
        obj.addProperty("imageheight",imageheight);
        obj.addProperty("address",address);
        obj.addProperty("longitude",longitude);
        obj.addProperty("latitude",latitude);
        return  obj.toString();
    }


    public void setFileId(String fileId)
    {
        filehash = fileId;
    }
    @Override
    public void setFilename(String fileName) {

    }

    /**
     * The long size is narrowed with a plain int cast, so only its low 32 bits are kept.
     */
    @Override
    public void setFilesize(long fileSize) {
        filesize = (int)fileSize;
    }

    @Override
    public void setFileSlices(String fileSlices) {
        fileslices =fileSlices;
    }

    @Override
    public void setFileFirstfirsSlices(String sFileSlices) {

    }
    @Override
    public void setFileEmojicode(String sEmojicode) {

    }
}
