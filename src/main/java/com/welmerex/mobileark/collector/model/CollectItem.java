/*
 * Holds one collected entry and lets it be built two ways. parseReader maps server keys such as
 * fid and ftitle onto fields, and the Parcel constructor rebuilds an item another component wrote
 * with writeToParcel. Every field is a string that starts as "". That keeps an unset value as an
 * empty string, as long as neither path overwrites it.
 */
package com.welmerex.mobileark.collector.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.welmerex.mobileark.common.util.Base64Util;
import com.welmerex.mos.connect.mapping.Reader;

public class CollectItem implements Parcelable {

	public String id = "";// 收藏id

	public String title = "";// 标题(文件名)

	public String type = "";// 类型

	public String content = ""; // 内容
	
	public String fileSource = "";// 文件的服务器地址

	public String username = "";// 发送者名字

	public String photo = ""; // 发送者头像地址

	public String createTime = ""; // 收藏时间

	public String displayName = "";// 发送者名字

	public String jianPin = "";// 发送者拼音

	public String fileSize = "";// 文件大小

	public String timeLength = "";// 时长

	public String sliceIndex = "";// 分片序号

	public String imAccount = "";// im信息

	public String imGroup = "";// im信息

	public String picPath = "";// im信息

	public String imData = "";// im信息
	
	/**
	 * Android's parcel machinery finds this static CREATOR to rebuild items. For example, this
	 * happens when they are passed through an Intent.
	 */
	public static final Parcelable.Creator<CollectItem> CREATOR = new Creator<CollectItem>() {
		public CollectItem createFromParcel(Parcel source) {
			return new CollectItem(source);
		}

		public CollectItem[] newArray(int size) {
			return new CollectItem[size];
		}
	};

	public CollectItem() {

	}

	/**
	 * Reads the 17 strings in exactly the order writeToParcel writes them. Adding or reordering a
	 * field in one method without the other shifts every later value into the wrong field.
	 */
	public CollectItem(Parcel in) {
		this.id = in.readString();
		this.title = in.readString();
		this.type = in.readString();
		this.content = in.readString();
		this.fileSource = in.readString();
		this.username = in.readString();
		this.photo = in.readString();
		this.createTime = in.readString();
		this.displayName = in.readString();
		this.jianPin = in.readString();
		this.fileSize = in.readString();
		this.timeLength = in.readString();
		this.sliceIndex = in.readString();
		this.imAccount = in.readString();
		this.imGroup = in.readString();
		this.picPath = in.readString();
		this.imData = in.readString();
	}

	@Override
	public int describeContents() {
		// 0 means the parcel carries no file descriptors.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(this.id);
		dest.writeString(this.title);
		dest.writeString(this.type);
		dest.writeString(this.content);
		dest.writeString(this.fileSource);
		dest.writeString(this.username);
		dest.writeString(this.photo);
		dest.writeString(this.createTime);
		dest.writeString(this.displayName);
		dest.writeString(this.jianPin);
		dest.writeString(this.fileSize);
		dest.writeString(this.timeLength);
		dest.writeString(this.sliceIndex);
		dest.writeString(this.imAccount);
		dest.writeString(this.imGroup);
		dest.writeString(this.picPath);
		dest.writeString(this.imData);
	}

	/**
	 * Each key is read in its own try block, so a missing or mistyped key only skips that field.
	 * The field keeps its previous value, and the rest are still filled. The method returns this
	 * so it can serve as a mapping callback.
	 */
	public CollectItem parseReader(Reader reader) {
		try {
			id = (String) reader.getPrimitiveObject("fid");
		} catch (Exception e) {
		}

		try {
			title = (String) reader.getPrimitiveObject("ftitle");
		} catch (Exception e) {
		}

		try {
			type = (String) reader.getPrimitiveObject("ftype");
		} catch (Exception e) {
		}

		try {
			content = (String) reader.getPrimitiveObject("fcontent");
		} catch (Exception e) {
		}
		
		try {
			fileSource = (String) reader.getPrimitiveObject("ffilesource");
		} catch (Exception e) {
		}
		
		try {
			username = (String) reader.getPrimitiveObject("susername");
		} catch (Exception e) {
		}

		try {
			photo = (String) reader.getPrimitiveObject("sphoto");
		} catch (Exception e) {
		}

		try {
			// String.valueOf accepts non-string values such as a number and turns them into text.
			// A null result becomes the text "null" rather than being cast.
			createTime = String.valueOf(reader.getPrimitiveObject("createtime"));
		} catch (Exception e) {
			e.printStackTrace();
		}

		try {
			displayName = (String) reader.getPrimitiveObject("sdisplayname");
		} catch (Exception e) {
		}

		try {
			jianPin = (String) reader.getPrimitiveObject("sjianpin");
		} catch (Exception e) {
		}

		try {
			fileSize = (String) reader.getPrimitiveObject("filesize");
		} catch (Exception e) {
		}

		try {
			timeLength = (String)reader.getPrimitiveObject("timelength");
		} catch (Exception e) {
		}

		try {
			imAccount = (String)reader.getPrimitiveObject("imaccount");
		} catch (Exception e) {
		}

		try {
			imGroup = (String)reader.getPrimitiveObject("imgroup");
		} catch (Exception e) {
		}

		try {
			String imDataTemp = (String)reader.getPrimitiveObject("msgcontent");
			// msgcontent is Base64 text, and the decoded bytes become a String in the platform
			// default charset. If the key is missing, getBytes throws, the exception is caught,
			// and imData stays "".
			imData = new String(Base64Util.decodeBase64(imDataTemp.getBytes()));
		} catch (Exception e) {
			e.printStackTrace();
		}

		return this;
	}
}
