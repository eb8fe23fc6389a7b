/*
 * Describes an image attachment as JSON: parseContent reads an object whose keys are named after
 * the fields, and toString writes one back. The MediaContent setters let shared upload code fill
 * the fields, with the file id stored as hash. Width and height stay -2 when the JSON lacks them.
 */
package com.welmerex.rtc.service.store.dataobj.content;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

public class ImageContent implements MediaContent{
    public String hash;
    public String filename;
    public long filesize;
    public String imageslices;
    public String firstimageslices;
    public String  emojicode;
    public int width = -2;
    public int height= -2;
    /**
     * Each key is optional and read with a type-specific getter. A value of the wrong type or
     * unparsable text is caught and printed, and the object is returned with whatever was set
     * before the failure.
     */
    public static ImageContent parseContent(String content)
    {
        ImageContent image = new ImageContent();
        try {
            JsonParser parser = new JsonParser();
            JsonElement jelement = parser.parse(content);
            JsonObject jobject = jelement.getAsJsonObject();
            if(jobject.has("hash"))
                image.hash = jobject.get("hash").getAsString();
            if(jobject.has("filename"))
                image.filename = jobject.get("filename").getAsString();
            if(jobject.has("filesize"))
                image.filesize = jobject.get("filesize").getAsLong();
            if(jobject.has("imageslices"))
                image.imageslices = jobject.get("imageslices").getAsString();
            if(jobject.has("width"))
                image.width = jobject.get("width").getAsInt();
            if(jobject.has("height"))
                image.height = jobject.get("height").getAsInt();
            if(jobject.has("firstimageslices"))
                image.firstimageslices = jobject.get("firstimageslices").getAsString();
            if(jobject.has("emojicode"))
                image.emojicode = jobject.get("emojicode").getAsString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return image;
    }

    /**
     * A null hash, filename or imageslices is left out, and filesize only when it equals -1.
     * firstimageslices and emojicode are always written, as empty strings when null. Width and
     * height are always written, even at -2.
     */
    public String toString() {
        JsonObject obj = new JsonObject();
        if(hash!=null)
            obj.addProperty("hash",hash);
        if(filename!=null)
            obj.addProperty("filename",filename);
        if(filesize!=-1)
            obj.addProperty("filesize",filesize);
        if(imageslices!=null)
            obj.addProperty("imageslices",imageslices);
        if(firstimageslices!=null)
            obj.addProperty("firstimageslices",firstimageslices);
        else
            obj.addProperty("firstimageslices","");
        if(emojicode!=null)
            obj.addProperty("emojicode",emojicode);
        else
            obj.addProperty("emojicode","");
        obj.addProperty("width",width);
        obj.addProperty("height",height);
        return  obj.toString();
    }


    /**
     * The caller's file id becomes the image hash, which toString emits under the "hash" key.
     */
    public void setFileId(String fileId)
    {
        hash = fileId;
    }
    @Override
    public void setFilename(String fileName) {
        filename = fileName;
    }

    @Override
    public void setFilesize(long fileSize) {
        filesize = fileSize;
    }

    @Override
    public void setFileSlices(String fileSlices) {
        imageslices = fileSlices;
    }
    @Override
    public void setFileFirstfirsSlices(String sFileSlices) {
        firstimageslices = sFileSlices;
    }
    @Override
    public void setFileEmojicode(String sEmojicode) {
        emojicode = sEmojicode;
    }
}
