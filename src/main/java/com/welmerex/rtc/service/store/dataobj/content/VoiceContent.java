/*
 * Describes a voice clip attachment, with its hash, name, size, slices and length, and converts it
 * to and from JSON keyed by the field names. The MediaContent setters for id, name, size and
 * slices fill the matching fields, with the file id stored as hash. The first-slice and emoji
 * setters do nothing.
 */
package com.welmerex.rtc.service.store.dataobj.content;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

public class VoiceContent implements MediaContent{
    public String hash;
    public String filename;
    public long filesize;
    public String voiceslices;
    public int voicelen=0;//语音时长

    /**
     * Every key is optional, and voicelen stays 0 when it is absent. Malformed JSON or a mistyped
     * value is caught and printed, and the fields set before the error are returned.
     */
    public static VoiceContent parseContent(String content)
    {
        VoiceContent voice = new VoiceContent();
        try {
            JsonParser parser = new JsonParser();
            JsonElement jelement = parser.parse(content);
            JsonObject jobject = jelement.getAsJsonObject();
            if(jobject.has("hash"))
                voice.hash = jobject.get("hash").getAsString();
            if(jobject.has("filesize"))
                voice.filesize = jobject.get("filesize").getAsLong();
            if(jobject.has("voiceslices"))
                voice.voiceslices = jobject.get("voiceslices").getAsString();
            if(jobject.has("voicelen"))
                voice.voicelen = jobject.get("voicelen").getAsInt();
            if(jobject.has("filename"))
                voice.filename = jobject.get("filename").getAsString();

        } catch (Exception e) {
            e.printStackTrace();
        }
        return voice;
    }

    /**
     * Null strings are left out, and filesize only when it equals -1. voicelen is always written.
     */
    public String toString() {
        JsonObject obj = new JsonObject();
        if(hash!=null)
            obj.addProperty("hash",hash);
        if(filesize!=-1)
            obj.addProperty("filesize",filesize);
        if(voiceslices!=null)
            obj.addProperty("voiceslices",voiceslices);
        if(filename!=null)
            obj.addProperty("filename",filename);
        obj.addProperty("voicelen",voicelen);
        return  obj.toString();
    }


    /**
     * The id given here is what toString later emits under the "hash" key.
     */
    @Override
    public void setFileId(String fileId)
    {
        hash = fileId;
    }
    @Override
    public void setFilename(String filefileName) {
        filename = filefileName;
    }

    @Override
    public void setFilesize(long fileSize) {
        filesize = fileSize;
    }

    @Override
    public void setFileSlices(String fileSlices)
    {
        voiceslices = fileSlices;
    }

    @Override
    public void setFileFirstfirsSlices(String sFileSlices) {

    }
    @Override
    public void setFileEmojicode(String sEmojicode) {

    }
}
