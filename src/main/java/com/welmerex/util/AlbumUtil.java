/*
 * Scans the device's external image store once, groups each image into an album keyed by bucket
 * id, and keeps a flat list of all images as well. The scan runs in the constructor of the single
 * instance, so images added later are not seen through it. On its first call, getAlbumList puts a
 * leading album in front that holds every image, sharing the same list that getPhotoList returns.
 */
package com.welmerex.util;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore.Images.Media;

import com.welmerex.mobileark.model.AlbumInfo;
import com.welmerex.mobileark.model.PhotoInfo;
import com.welmerex.mplus.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class AlbumUtil {

	private Context mContext;
	private ContentResolver mResolver;
	private ArrayList<AlbumInfo> mAlbumList;
	/**
	 * Stays null until getAlbumList first runs; it only marks that the all-images album has
	 * already been inserted.
	 */
	private ArrayList<AlbumInfo> mAlbumListOut;
	private ArrayList<PhotoInfo> mPhotoList;
	
	private static AlbumUtil mInstance = null;
	
	private AlbumUtil(Context context) {
		mContext = context;
		mResolver = mContext.getContentResolver();
		mAlbumList = new ArrayList<AlbumInfo>();
		mPhotoList = new ArrayList<PhotoInfo>();
		mAlbumListOut = null;
		
		getAlbumMap();
	}
	
	/**
	 * Only the first call's context is kept; a context passed on later calls is ignored.
	 */
	public static AlbumUtil getInstance(Context context) {
		if (mInstance == null) {
			mInstance = new AlbumUtil(context);
		}
		
		return mInstance;
	}


    /**
     * For images in buckets A, B, A the result is albums [A with 2, B with 1] in first-seen order
     * and three entries in mPhotoList. A null cursor or an empty result leaves both lists empty.
     */
    private void getAlbumMap() {
    	String thumbTitle = "title";
        String thumbSize = "_size";
 
        final String[] columns = new String[]{
        		Media._ID,				/*0*/
        		Media.BUCKET_ID,		/*1*/
        		Media.PICASA_ID,		/*2*/
        		Media.DATA,				/*3*/
        		Media.DISPLAY_NAME,		/*4*/
        		thumbTitle,				/*5*/		
        		thumbSize,				/*6*/
        		Media.BUCKET_DISPLAY_NAME/*7*/};
        
        Cursor allDocuments = mResolver.query(Media.EXTERNAL_CONTENT_URI, columns, null, null, null);
        
        Map<String, AlbumInfo> albumMap = new HashMap<String, AlbumInfo>();
        if (allDocuments != null && allDocuments.moveToFirst()) {
			final int idColumn = allDocuments
					.getColumnIndexOrThrow(Media._ID);
			final int pathColumn = allDocuments
					.getColumnIndexOrThrow(Media.DATA);
			final int bucketNameColumn = allDocuments
					.getColumnIndexOrThrow(Media.BUCKET_DISPLAY_NAME);
			final int bucketIdColumn = allDocuments
					.getColumnIndexOrThrow(Media.BUCKET_ID);

			// Iterate over the list of images
			do {
				final String photoId = allDocuments.getString(idColumn);
				final String photoPath = allDocuments.getString(pathColumn);
				final String photoBucketName = allDocuments.getString(bucketNameColumn);
				final String photoBucketId = allDocuments
						.getString(bucketIdColumn);

				// An album's name comes from the first image of its bucket; later images only
				// raise its count and add to its photos.
				AlbumInfo album = albumMap.get(photoBucketId);
				if (album == null) {
					album = new AlbumInfo();
					album.setName(photoBucketName);
					albumMap.put(photoBucketId, album);
					mAlbumList.add(album);
				}
				album.setCount(album.getCount() + 1);
				PhotoInfo photo = new PhotoInfo();
				photo.setId(photoId);
				photo.setPath(photoPath);
				album.addPhoto(photo);
				mPhotoList.add(photo);
			} while (allDocuments.moveToNext());
		}
        if (allDocuments != null) {
			allDocuments.close();
		}
     }

    public ArrayList<AlbumInfo> getAlbumList() {
    	// Guarded so repeated calls don't insert the all-images album again; with the example
    	// above the list becomes [all with 3, A with 2, B with 1].
    	if (mAlbumListOut == null) {
    		AlbumInfo albumAll = new AlbumInfo();
    		albumAll.setName(mContext.getResources().getString(R.string.tv_photo_title));
    		albumAll.setCount(mPhotoList.size());
    		albumAll.setPhotos(mPhotoList);
    		mAlbumList.add(0, albumAll);
    		
    		mAlbumListOut = mAlbumList;
    	}
    	return mAlbumList;
    }
    
    public ArrayList<PhotoInfo> getPhotoList() {
    	return mPhotoList;
    }
}
