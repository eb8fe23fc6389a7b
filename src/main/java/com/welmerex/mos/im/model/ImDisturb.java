/*
 * Holds one do-not-disturb entry: login id, display name and IM account. It is filled either from
 * the connect layer's Reader or from an Android JsonReader placed at an object. Fields start as
 * empty strings, and the copy constructor copies all three references.
 */
package com.welmerex.mos.im.model;

import android.annotation.SuppressLint;
import android.text.TextUtils;
import android.util.JsonReader;

import com.welmerex.mos.connect.mapping.Reader;

import java.io.Serializable;

public class ImDisturb implements Serializable {
    public String loginId = "";
    public String displayName = "";
    public String imAccount = "";

    public ImDisturb() {
    }

    public ImDisturb(ImDisturb imDisturb) {
        this.loginId = imDisturb.loginId;
        this.displayName = imDisturb.displayName;
        this.imAccount = imDisturb.imAccount;
    }

    /**
     * Fills only the fields that are still empty, so values already set, for example through the
     * copy constructor, win over the reader. A failed read or cast stops at that field and keeps
     * the fields set before it. The exception is printed, not thrown. A null reader returns this
     * unchanged.
     */
    public ImDisturb parseReader(Reader reader) {

        if (reader != null) {
            String strValue = "";
            try {
                if (TextUtils.isEmpty(this.loginId)) {

                    strValue = (String) reader.getPrimitiveObject("loginid");
                    this.loginId = strValue;
                }

                if (TextUtils.isEmpty(this.displayName)) {
                    strValue = (String) reader.getPrimitiveObject("displayname");
                    this.displayName = strValue;
                }

                if (TextUtils.isEmpty(this.imAccount)) {
                    strValue = (String) reader.getPrimitiveObject("imaccount");
                    this.imAccount = strValue;
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return this;
    }

    /**
     * Consumes exactly one JSON object, from beginObject to endObject, and overwrites fields
     * whatever they held before. Names match without regard to case, so "LoginId" fills loginId.
     * Errors reach the caller.
     */
    @SuppressLint("NewApi")
	public ImDisturb parseReader(JsonReader reader) throws Exception {
        if (reader != null) {
            String strValue = "";
            reader.beginObject();
            while (reader.hasNext()) {
                String name = reader.nextName();
                if (name.equalsIgnoreCase("loginid")) {
                    strValue = reader.nextString();
                    this.loginId = strValue;
                } else if (name.equalsIgnoreCase("displayname")) {
                    strValue = reader.nextString();
                    this.displayName = strValue;
                } else if (name.equalsIgnoreCase("imaccount")) {
                    strValue = reader.nextString();
                    this.imAccount = strValue;
                } else {
                    // Unknown values must be skipped, or the next nextName call would land on a
                    // value and throw.
                    reader.skipValue();
                }
            }
            reader.endObject();
        }

        return this;
    }
}
