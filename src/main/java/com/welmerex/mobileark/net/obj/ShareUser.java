/*
 * Holds one shared user's uuid, display name and login id, and is Serializable so it can be passed
 * whole. Identity rests on useruuid alone: equals and hashCode both use it, so two objects with
 * the same uuid but different names count as the same user in sets and maps. pareseShareDetail
 * builds an instance from a JSON object.
 */
package com.welmerex.mobileark.net.obj;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * 共享用户对象
 */
public class ShareUser implements Serializable{
	private String useruuid;
	private String username;
	private String loginid;
	/**
	 * @return the useruuid
	 */
	public String getUseruuid() {
		return useruuid;
	}
	/**
	 * @param useruuid the useruuid to set
	 */
	public void setUseruuid(String useruuid) {
		this.useruuid = useruuid;
	}
	/**
	 * @return the username
	 */
	public String getUsername() {
		return username;
	}
	/**
	 * @param username the username to set
	 */
	public void setUsername(String username) {
		this.username = username;
	}
	
	
	/**
	 * @return the loginid
	 */
	public String getLoginid() {
		return loginid;
	}
	/**
	 * @param loginid the loginid to set
	 */
	public void setLoginid(String loginid) {
		this.loginid = loginid;
	}
	
	@Override
	public boolean equals(Object o) {
		if (o instanceof ShareUser) {
			// Only useruuid is compared; username and loginid play no part in equality.
			return this.useruuid.equals(((ShareUser) o).getUseruuid()) ? true : false;
		}

		return false;
	}

	@Override
	public int hashCode() {
		// Matches equals by hashing useruuid alone; a null uuid hashes to 0.
		return useruuid == null ? 0 : useruuid.hashCode();
	}

	
	/**
	 * Returns null for a null object or one without a useruuid key, because the instance is only
	 * created in that branch. Each field is read in its own try, so a field that cannot be read is
	 * printed and left null.
	 */
	public static ShareUser pareseShareDetail(JSONObject jso){
		if(jso == null){
			return null;
		}
		ShareUser sd = null;
		try{
			if(jso.has("useruuid")){
				sd = new ShareUser();
				String useruuid = jso.getString("useruuid");
				sd.setUseruuid(useruuid);
			}
		}catch(Exception e){
			e.printStackTrace();
		}
		try{
			if(jso.has("username")){
				String username = jso.getString("username");
				sd.setUsername(username);
			}
		}catch(Exception e){
			e.printStackTrace();
		}
		try{
			if(jso.has("loginid")){
				String loginid = jso.getString("loginid");
				sd.setLoginid(loginid);
			}
		}catch(Exception e){
			e.printStackTrace();
		}
	
		return sd;
	}




}
