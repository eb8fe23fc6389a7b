package com.welmerex.mobileark.ui.widget.msg;

/**
 * One entry of the favourite emoji panel. A saved emoji has mId 0 and the paths of its picture
 * and thumbnail; the entry that opens the favourites manager has its icon's drawable as mId.
 */
public class FavoriteEmoji {

	private int mId;
	private String imgPath;
	private String thumbnailPath;

	public FavoriteEmoji(int mId, String imgPath, String thumbnailPath) {
		this.mId = mId;
		this.imgPath = imgPath;
		this.thumbnailPath = thumbnailPath;
	}

	public int getmId() {
		return mId;
	}

	public void setmId(int mId) {
		this.mId = mId;
	}

	public String getImgPath() {
		return imgPath;
	}

	public void setImgPath(String imgPath) {
		this.imgPath = imgPath;
	}

	public String getThumbnailPath() {
		return thumbnailPath;
	}

	public void setThumbnailPath(String thumbnailPath) {
		this.thumbnailPath = thumbnailPath;
	}
}
