/*
 * Carries one notification's fields as public strings and lets Android pass it between components
 * as a Parcelable. writeToParcel writes nine strings in a fixed order, and both the Parcel
 * constructor and CREATOR read them back in that same order. Adding or moving a field therefore
 * means changing all three together. Equality and hashing use only noticeuuid.
 */
package com.welmerex.mobileark.net.obj;

import android.annotation.SuppressLint;
import android.os.Parcel;
import android.os.Parcelable;

@SuppressLint("ParcelCreator")
public class NotifyEventInfo implements Parcelable{
	/**
	 * 通知id
	 */
	public String noticeuuid;
	/**
	 * 通知标题
	 */
	public String title;
	/**
	 * 通知摘要
	 */
	public String summary;
	/**
	 * 通知来源
	 */
	public String source;
	/**
	 * 通知时间
	 */
	public String noticeTime;
	/**
	 * 通知内容
	 */
	public String content;
	/**
	 * 是否未读
	 */
	public String isUnRead;
	/**
	 * 是否含有附件
	 */
	public String hasAttach;
	
	public String timeSeconds;
	
	
	public NotifyEventInfo(){
		
	}
	
	/**
	 * Requires exactly the same class, so a subclass instance never equals a NotifyEventInfo.
	 * noticeuuid must be set before equals or hashCode is called.
	 */
	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if (o == null || getClass() != o.getClass()) return false;

		NotifyEventInfo that = (NotifyEventInfo) o;

		return noticeuuid.equals(that.noticeuuid);
	}

	@Override
	public int hashCode() {
		return noticeuuid.hashCode();
	}

	public NotifyEventInfo(Parcel in) {
		noticeuuid = in.readString();
		title = in.readString();
		summary = in.readString();
		source =in.readString();
		noticeTime= in.readString();
		content= in.readString();
		isUnRead= in.readString();
		hasAttach= in.readString();
		timeSeconds=in.readString();
	}
	
	/**
	 * 0 means the parcel carries no file descriptors.
	 */
	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(noticeuuid);
		dest.writeString(title);
		dest.writeString(summary);
		dest.writeString(source);
		dest.writeString(noticeTime);
		dest.writeString(content);
		dest.writeString(isUnRead);
		dest.writeString(hasAttach);
		dest.writeString(timeSeconds);
	}
	
	/**
	 * Builds a fresh instance through the no-argument constructor and reads the fields in the
	 * order writeToParcel writes them. newArray only allocates an empty array for the platform.
	 */
	public static final Parcelable.Creator<NotifyEventInfo> CREATOR = new Creator<NotifyEventInfo>() {

		@Override
		public NotifyEventInfo createFromParcel(Parcel source) {
			NotifyEventInfo notifyeventInfo = new NotifyEventInfo();
			notifyeventInfo.noticeuuid = source.readString();
			notifyeventInfo.title = source.readString();
			notifyeventInfo.summary = source.readString();
			notifyeventInfo.source = source.readString();
			notifyeventInfo.noticeTime = source.readString();
			notifyeventInfo.content = source.readString();
			notifyeventInfo.isUnRead = source.readString();
			notifyeventInfo.hasAttach = source.readString();
			notifyeventInfo.timeSeconds = source.readString();
			return notifyeventInfo;
		}

		@Override
		public NotifyEventInfo[] newArray(int size) {
			return new NotifyEventInfo[size];
		}
	};
}
