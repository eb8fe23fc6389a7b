/*
 * Turns a custom-group list response into two lists of CustomGroupData, cgroups and ungroups.
 * parseReader first asks the mapping Reader for a file path under
 * "mapps.contact.customgroup.list". If that file exists and is non-empty, it streams the JSON in
 * it. Otherwise it reads code, messages and both lists from the Reader itself. CustomGroupData has
 * one parser for each of these two paths. Any exception is logged and the partly filled response
 * is still returned.
 */
package com.welmerex.mos.contact.response;

import android.annotation.SuppressLint;
import android.util.JsonReader;

import com.welmerex.mos.connect.FhContactResponse;
import com.welmerex.mos.connect.mapping.Reader;
import com.welmerex.mos.contact.response.GetIMFrequentcontactsResponse.IMFrequentcontactData;
import com.welmerex.pushsdk.utils.Log;

import java.io.File;
import java.io.FileReader;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class GetCustomGroupResponse extends FhContactResponse {

	private static final long serialVersionUID = 8944888654436656477L;
	
	private String solution;
	private String message;
	
	private List<CustomGroupData> cgroups;
	private List<CustomGroupData> ungroups;
	
	public List<CustomGroupData> getCgroups() {
		return cgroups;
	}
	
	public List<CustomGroupData> getUngroups() {
		return ungroups;
	}

	@Override
	public GetCustomGroupResponse parseReader(Reader reader) {
		if(null != reader) {
			try {
				String filepath = (String) reader.getPrimitiveObject("mapps.contact.customgroup.list");
				// A null path becomes "", and new File("").exists() is false, so a missing path
				// falls through to the Reader branch instead of throwing.
				if(null == filepath) filepath = "";
				
				File file = new File(filepath);
				// A missing file or a zero-length file both take the mapping branch below.
				if(file.exists() && file.length()>0){
					JsonReader jReader = new JsonReader(new FileReader(file));
					// The finally block closes the JsonReader and its FileReader even when parsing
					// throws. The exception then still reaches the outer catch.
					try {
					jReader.beginObject();
					while(jReader.hasNext()){
						String key = jReader.nextName();
						// Both keys write the same field, so when both appear, the later one in
						// the file wins.
						if("message".equalsIgnoreCase(key) || "error_message".equalsIgnoreCase(key)){
							this.message = jReader.nextString();
							continue;
						}
						if("code".equalsIgnoreCase(key)){
							this.code = jReader.nextString();
							continue;
						}
						if("cgroups".equalsIgnoreCase(key)) {
							// The list is replaced, not appended to, so a repeated "cgroups" key
							// keeps only the last array.
							this.cgroups = new ArrayList<CustomGroupData>();

							jReader.beginArray();
							while(jReader.hasNext()){
								CustomGroupData item = new CustomGroupData();
								// Each item's parser consumes one whole group object. That leaves
								// the stream at the next array element, which is what lets hasNext
								// end the loop.
								item.parseReader(jReader);
								this.cgroups.add(item);
							}
							jReader.endArray();
							continue;
						}
						if("ungroups".equalsIgnoreCase(key)) {
							this.ungroups = new ArrayList<CustomGroupData>();

							jReader.beginArray();
							while(jReader.hasNext()){
								CustomGroupData item = new CustomGroupData();
								item.parseReader(jReader);
								this.ungroups.add(item);
							}
							jReader.endArray();
							continue;
						}

						// Unknown keys must have their value skipped; otherwise the next nextName
						// call would land on a value and throw.
						jReader.skipValue();
					}
					jReader.endObject();
					} finally {
						jReader.close();
					}
				}else{
					this.code = (String) reader.getPrimitiveObject("code");
					// Only code "1" fills the lists. Any other code, including null, sets solution
					// and message and leaves both lists null. The file branch never checks code.
					if(!"1".equalsIgnoreCase(this.code)) {
						this.solution = (String) reader.getPrimitiveObject("solution");
						this.message = (String) reader.getPrimitiveObject("message");
						if(null == this.message) this.message = (String) reader.getPrimitiveObject("error_message");
					}else{
						// Both lists use "cgroup" as the element name.
						this.cgroups = (List<CustomGroupData>) reader.getListObjects("cgroups", "cgroup", CustomGroupData.class);
						this.ungroups = (List<CustomGroupData>) reader.getListObjects("ungroups", "cgroup", CustomGroupData.class);
					}
				}
			} catch (Exception e) {
				// Swallowed here, so fields set before the failure stay set and the caller still
				// gets this object.
				Log.e("GetCustomGroupResponse.parseReader(): "+e.getMessage());
			}
		}

		return this;
	}
	
	public String getSolution() {
		return solution;
	}
	
	public String getMessage() {
		return this.message;
	}
	
	public static final class CustomGroupData implements Serializable{
		public String cgroupid;
		public String cgroupname;
		public int sequ;
		public String jianpin;
		public int mcount;
		public List<IMFrequentcontactData> members;//群组成员
		
		public CustomGroupData parseReader(Reader reader) {
			if(null != reader) {
				// Each field is guarded by hasReturnField, so an absent key leaves that field at
				// its default.
				if(reader.hasReturnField("cgroupid")) this.cgroupid = (String) reader.getPrimitiveObject("cgroupid");
				if(reader.hasReturnField("cgroupname")) this.cgroupname = (String) reader.getPrimitiveObject("cgroupname");
				// ObjtoInt is an instance method of the base response, so a throwaway
				// GetCustomGroupResponse is built just to call it.
				if(reader.hasReturnField("sequ")) this.sequ = new GetCustomGroupResponse().ObjtoInt(reader.getPrimitiveObject("sequ"));

				if(reader.hasReturnField("jianpin")) this.jianpin = (String) reader.getPrimitiveObject("jianpin");
				if(reader.hasReturnField("mcount")) this.mcount = new GetCustomGroupResponse().ObjtoInt(reader.getPrimitiveObject("mcount"));
				
				// A failure in members is only logged, and the fields assigned above keep their
				// values.
				try {
					if(reader.hasReturnField("members"))
						this.members = (List<IMFrequentcontactData>) reader.getListObjects("members", "member", IMFrequentcontactData.class);
				} catch (Exception e) {
					Log.e("CustomGroupData.parseReader(): "+e.getMessage());
					e.printStackTrace();
				}
			}
			return this;
		}
		
		@SuppressLint("NewApi")
		public CustomGroupData parseReader(JsonReader reader) throws Exception{
			if(null != reader) {
				reader.beginObject();
				while(reader.hasNext()){
					String name = reader.nextName();
					if(name.equalsIgnoreCase("cgroupid")){
						this.cgroupid = reader.nextString();
						continue;
					}
					if(name.equalsIgnoreCase("sequ")){
						this.sequ = reader.nextInt();
						continue;
					}
					if(name.equalsIgnoreCase("jianpin")){
						this.jianpin = reader.nextString();
						continue;
					}
					if(name.equalsIgnoreCase("mcount")){
						this.mcount = reader.nextInt();
						continue;
					}
					if(name.equalsIgnoreCase("cgroupname")){
						this.cgroupname = reader.nextString();
						continue;
					}
					if(name.equalsIgnoreCase("members")){
						// This loop relies on each member parser consuming exactly one array
						// element.
						this.members = new ArrayList<IMFrequentcontactData>();

						reader.beginArray();
						while(reader.hasNext()){
							IMFrequentcontactData item = new IMFrequentcontactData();
							item.parseReader(reader);
							this.members.add(item);
						}
						reader.endArray();

						continue;
					}

					reader.skipValue();
				}
				reader.endObject();
			}
			return this;
		}
	}

}
