/*
 * Parses the organisation's custom contact field definitions. They come from a cached JSON file
 * named under mapps.contact.getfield.list when that file exists and is non-empty, and otherwise
 * from the Reader mapping. Each definition becomes a FieldattrsData with name, code, attribute,
 * numeric order and group, value type, a fieldpro flag and a default value. Errors are logged, and
 * the response is returned with whatever was parsed.
 */
package com.welmerex.mos.contact.response;

import android.annotation.SuppressLint;
import android.util.JsonReader;

import com.welmerex.mos.connect.FhContactResponse;
import com.welmerex.mos.connect.mapping.Reader;
import com.welmerex.pushsdk.utils.Log;

import java.io.File;
import java.io.FileReader;
import java.util.ArrayList;
import java.util.List;

public class GetOrgCustomFieldsResponse extends FhContactResponse {
    private static final long serialVersionUID = -8162346329828829252L;
    /**
     * Has no initial value, so getAllGroupData returns null when no list was parsed.
     */
    private List<FieldattrsData> allGroupData;
    private String  message;

    @SuppressLint("NewApi")
	public GetOrgCustomFieldsResponse parseReader(Reader reader) {
        if (reader != null) {
            try {
                String fileName = (String) reader.getPrimitiveObject("mapps.contact.getfield.list");

                if (fileName == null) {
                    fileName = "";
                }

                File file = new File(fileName);

                // Control reaches the else branch for a null path, a missing file or a zero-length
                // file.
                if (file.exists() && file.length() > 0) {
                    JsonReader jsonReader = new JsonReader(new FileReader(file));
                    try {

                    jsonReader.beginObject();

                    while(jsonReader.hasNext()) {
                        String jsonKey = jsonReader.nextName();

                        if ("message".equalsIgnoreCase(jsonKey) || "error_message".equalsIgnoreCase(jsonKey)) {
                            this.message = jsonReader.nextString();
                        } else if ("code".equalsIgnoreCase(jsonKey)) {
                            this.code = jsonReader.nextString();
                        }else if ("list".equalsIgnoreCase(jsonKey)) {
                            // A repeated "list" key replaces earlier entries rather than adding to
                            // them.
                            allGroupData = new ArrayList<GetOrgCustomFieldsResponse.FieldattrsData>();
                            jsonReader.beginArray();
                            while(jsonReader.hasNext()) {
                                FieldattrsData group = new FieldattrsData();
                                group.parseReader(jsonReader);

                                allGroupData.add(group);
                            }
                            jsonReader.endArray();
                        } else {
                            jsonReader.skipValue();
                        }
                    }

                    jsonReader.endObject();
                    } finally {
                        // Closing in finally frees the FileReader even when the JSON is malformed.
                        jsonReader.close();
                    }
                } else {
                    this.code = (String) reader.getPrimitiveObject("code");
                    // Only a code of "1" (any case) reads the list, using element name "field".
                    // Any other code keeps just the message, using "error_message" when "message"
                    // is null.
                    if (!"1".equalsIgnoreCase(this.code)) {
                        this.message = (String) reader.getPrimitiveObject("message");

                        if (this.message == null) {
                            this.message = (String) reader.getPrimitiveObject("error_message");
                        }
                    } else {
                        allGroupData = (List<FieldattrsData>) reader.getListObjects("list", "field", FieldattrsData.class);
                    }
                }
            } catch (Exception ex) {
                // Any exception on either path is logged here, and the response is still returned
                // with the fields set so far.
                Log.e("GetOrgCustomFieldsResponse.parseReader(): " + ex.getMessage());
            }
        }
        return this;
    }

    public String getMessage() {
        return message;
    }

    public List<GetOrgCustomFieldsResponse.FieldattrsData> getAllGroupData() {
        return allGroupData;
    }

    public final static class FieldattrsData {

        public String fieldname;
        public String fieldcode;
        public String fieldattr;
        public int fieldorder;
        public int fieldgroup;
        public String fieldpro = "0";
        public String valuetype;
        public String defaultvalue = "";

        /**
         * fieldorder and fieldgroup go through toString and Integer.parseInt, so "3" or 3 both
         * give 3. A missing value throws NullPointerException, and non-numeric text throws
         * NumberFormatException.
         */
        public FieldattrsData parseReader(Reader reader) {
            if (reader != null) {
                this.fieldname = (String) reader.getPrimitiveObject("fieldname");
                this.fieldcode = (String) reader.getPrimitiveObject("fieldcode");
                this.fieldattr = (String) reader.getPrimitiveObject("fieldattr");
                this.fieldorder = Integer.parseInt(reader.getPrimitiveObject("fieldorder").toString());
                this.fieldgroup = Integer.parseInt(reader.getPrimitiveObject("fieldgroup").toString());
                this.valuetype = (String) reader.getPrimitiveObject("valuetype");

                // An absent fieldpro or defaultvalue is reset to "0" or "" explicitly, so a reused
                // object does not keep values from an earlier parse.
                if (reader.hasReturnField("fieldpro")) {
                    this.fieldpro = (String) reader.getPrimitiveObject("fieldpro");
                } else {
                    this.fieldpro = "0";
                }

                if (reader.hasReturnField("defaultvalue")) {
                    this.defaultvalue = (String) reader.getPrimitiveObject("defaultvalue");
                } else {
                    this.defaultvalue = "";
                }
            }

            return this;
        }

        @SuppressLint("NewApi")
        public FieldattrsData parseReader(JsonReader reader) throws Exception {
            if (reader != null) {
                reader.beginObject();

                while (reader.hasNext()) {
                    String key = reader.nextName();

                    if (key.equalsIgnoreCase("fieldname")) {
                        this.fieldname = reader.nextString();
                    } else if (key.equalsIgnoreCase("fieldcode")) {
                        this.fieldcode = reader.nextString();
                    } else if (key.equalsIgnoreCase("fieldattr")) {
                        this.fieldattr = reader.nextString();
                    } else if (key.equalsIgnoreCase("fieldorder")) {
                        // JsonReader.nextInt also parses a quoted number, so "fieldorder": "3" and
                        // "fieldorder": 3 both yield 3, while non-integer text makes it throw.
                        this.fieldorder = reader.nextInt();
                    }  else if (key.equalsIgnoreCase("fieldgroup")) {
                        this.fieldgroup = reader.nextInt();
                    } else if (key.equalsIgnoreCase("fieldpro")) {
                        this.fieldpro = reader.nextString();
                    } else if (key.equalsIgnoreCase("valuetype")) {
                        this.valuetype = reader.nextString();
                    } else if (key.equalsIgnoreCase("defaultvalue")) {
                        this.defaultvalue = reader.nextString();
                    }  else {
                        // Unknown keys are skipped whole, so the loop's next nextName lands on a
                        // key.
                        reader.skipValue();
                    }
                }

                reader.endObject();
            }

            return this;
        }
    }
}
