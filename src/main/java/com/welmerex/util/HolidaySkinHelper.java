/*
 * Holds a holiday skin read from config.json in the holiday_skin_img_files directory and turns it
 * into colours and drawables for a header and a tab footer. getInstance lazily creates one shared
 * instance and runs init, which copies the validity window, the header and tab_footer objects and
 * their string values into fields. Each getter then parses a colour or decodes an image at
 * rootPath plus a file name, returning 0 or null when the value is empty. checkValid tells whether
 * the skin applies today, and removeSkin deletes the directory and clears the validity data.
 */
package com.welmerex.util;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.text.TextUtils;

import com.welmerex.mobileark.model.AppConstant;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

public class HolidaySkinHelper {
	/**
	 * Created on the first getInstance call and not replaced afterwards; every caller shares its
	 * fields.
	 */
	private static HolidaySkinHelper instance;
	
	/**
	 * Skin directory path with a trailing slash, prepended to each image file name from the
	 * config.
	 */
	private String rootPath;
	
	/**
	 * Raw config.json text. It stays null when no file exists and becomes "" after removeSkin, and
	 * either case makes checkValid false.
	 */
	private String config;
	/**
	 * Validity bounds from the config. They are 0 until parsed and are compared with
	 * DateUtil.getTodayTimeLongVal in checkValid.
	 */
	private Long startTime = 0L;
	private Long endTime = 0L;
	
	/**
	 * Header and tab_footer objects of the config. init replaces a missing section with an empty
	 * object, so neither is null after it runs.
	 */
	private JSONObject head = new JSONObject();
	private JSONObject foot = new JSONObject();
	
	/**
	 * String values copied from the header section; optString leaves "" for keys that are absent.
	 */
	private String head_background_color;
	private String head_background_image;
	private String head_title_text_color;
	private String head_title_image;
	private String search_image;
	/**
	 * Each name ending in _s is the second image, passed together with the plain one to
	 * AppConstant.getTabbarDrawable.
	 */
	private String search_image_s;
	private String contact_image;
	private String contact_image_s;
	private String add_image;
	private String add_image_s;
	private String appstore_image;
	private String appstore_image_s;
	private String edit_image;
	private String edit_image_s;
	private String down_arrow_image;
	private String down_up_image;
	private String background_color;
	private String background_image;
	private String title_text_color;
	private String title_text_color_s;
	private String new_message_point_color;

	public static HolidaySkinHelper getInstance(Context ctx) {
		if (instance == null) {
			instance = new HolidaySkinHelper();
			// init runs here only on creation; calling init again later rereads the file into the
			// same instance.
			init(ctx);
		}
		return instance;
	}
	
	/**
	 * Writes through the static instance, so it must run after getInstance has created it; with no
	 * instance the first line throws NullPointerException.
	 */
	public static void init(Context ctx) {
		instance.rootPath = Utils.getSysDirectory("holiday_skin_img_files")+ "/";
		
		//读取图片配置信息
		File holiday = new File(instance.rootPath + "config.json");
		// With no config file every field keeps its default, and checkValid stays false because
		// config is null.
		if(holiday.exists()) {
			instance.config = FileUtils.readFile(instance.rootPath + "config.json",
					ctx);
			try {
				// A JSONException here is swallowed after config has been set. startTime and
				// endTime then stay 0, so checkValid fails at the endTime test.
				JSONObject json = new JSONObject(instance.config);
				instance.startTime = DateUtil.parseDate(json.optString("startTime")).getTime();
				instance.endTime = DateUtil.parseDate(json.optString("endTime")).getTime();
				
				// optJSONObject returns null for a missing or non-object value, which the
				// empty-object fallbacks below replace.
				instance.head = json.optJSONObject("header");
				instance.foot = json.optJSONObject("tab_footer");
				if (instance.head == null) {
					instance.head = new JSONObject();
				}
				if (instance.foot == null) {
					instance.foot = new JSONObject();
				}
				
				// optString yields "" for missing footer keys, which the getters treat as not
				// configured.
				instance.background_color = instance.foot.optString("background_color");
				instance.background_image = instance.foot.optString("background_image");
				instance.title_text_color = instance.foot.optString("title_text_color");
				instance.title_text_color_s = instance.foot.optString("title_text_color_s");
				instance.new_message_point_color = instance.foot.optString("new_message_point_color");
				
				instance.head_background_color = instance.head.optString("background_color");
				instance.head_background_image = instance.head.optString("background_image");
				instance.head_title_text_color = instance.head.optString("title_text_color");
				instance.head_title_image = instance.head.optString("title_image");
				instance.search_image = instance.head.optString("search_image");
				instance.search_image_s = instance.head.optString("search_image_s");
				instance.contact_image = instance.head.optString("contact_image");
				instance.contact_image_s = instance.head.optString("contact_image_s");
				instance.add_image = instance.head.optString("add_image");
				instance.add_image_s = instance.head.optString("add_image_s");
				instance.appstore_image = instance.head.optString("appstore_image");
				instance.appstore_image_s = instance.head.optString("appstore_image_s");
				instance.edit_image = instance.head.optString("edit_image");
				instance.edit_image_s = instance.head.optString("edit_image_s");
				instance.down_arrow_image = instance.head.optString("down_arrow_image");
				instance.down_up_image = instance.head.optString("down_up_image");
			} catch (JSONException e) {
			}
		}
	}
	
	//图片是否在有效期内
	public boolean checkValid() {
		// Both bounds are inclusive: with startTime S and endTime E the skin is valid for S <=
		// today <= E, and only while config is non-empty.
		return !TextUtils.isEmpty(config) && startTime <= DateUtil.getTodayTimeLongVal() && endTime >= DateUtil.getTodayTimeLongVal();
	}
	
	public int getHeadBackgroundColor() {
		// An empty value gives 0, which is fully transparent. A non-empty value that
		// Color.parseColor cannot read throws IllegalArgumentException to the caller.
		return TextUtils.isEmpty(head_background_color) ? 0 : Color
				.parseColor(head_background_color);
	}
	
	public Drawable getHeadBackgroundImage(Context ctx) {
		// decodeFile reads the image from rootPath plus the configured file name.
		return TextUtils.isEmpty(head_background_image) ? null : new BitmapDrawable(
				ctx.getResources(), BitmapFactory.decodeFile(instance.rootPath + head_background_image));
	}
	
	public int getTitleColor() {
		return TextUtils.isEmpty(head_title_text_color) ? 0 : Color
				.parseColor(head_title_text_color);
	}
	
	public Drawable getTitleImage(Context ctx) {
		return TextUtils.isEmpty(head_title_image) ? null : new BitmapDrawable(
				ctx.getResources(), BitmapFactory.decodeFile(instance.rootPath + head_title_image));
	}
	
	public int getBackgroundColor() {
		return TextUtils.isEmpty(background_color) ? 0 : Color
				.parseColor(background_color);
	}
	
	public Drawable getBackgroundImage(Context ctx) {
		return TextUtils.isEmpty(background_image) ? null : new BitmapDrawable(
				ctx.getResources(), BitmapFactory.decodeFile(instance.rootPath + background_image));
	}
	
	public ColorStateList getTabColor() {
		// Both the plain and the _s text colours must be set; otherwise null is returned and no
		// colour list is built.
		if (!TextUtils.isEmpty(title_text_color) && !TextUtils.isEmpty(title_text_color_s)) {
			return AppConstant.getTabbarColor(Color.parseColor(title_text_color), 
					Color.parseColor(title_text_color_s));
		}
		return null;
	}
	
	public Drawable getTabImage(Context ctx, String key) {
		Drawable drawable = null;
		if (foot != null) {
			try {
				// Entry names are derived from key: key "home" reads the footer entries
				// "home_image" and "home_image_s". A missing entry becomes "", so its path is
				// rootPath alone.
				String img = foot.optString(key + "_image");
				String img_s = foot.optString(key + "_image_s");
				
				String link = instance.rootPath + img;
				String link_s = instance.rootPath + img_s;
				
				// Any exception while building the drawable is swallowed and null is returned.
				drawable = AppConstant.getTabbarDrawable(ctx, link, link_s);
			} catch (Exception e) {
			}
		}
		return drawable;
	}
	
	public Drawable getNewMessagePointColor() {
		Drawable drawable = null;
		if (foot != null) {
			try {
				GradientDrawable shape = new GradientDrawable();//创建实例
				// An empty or null colour makes parseColor throw inside the try, so the method
				// returns null instead of a dot.
				shape.setColor(Color.parseColor(new_message_point_color));
				shape.setShape(GradientDrawable.OVAL);
				drawable = shape;
			} catch (Exception e) {
			}
		}
		return drawable;
	}
	
	public Drawable getSearchImage(Context ctx) {
		Drawable drawable = null;
		// Both image names must be non-empty. Otherwise, or if building the drawable throws, null
		// is returned; the next four getters follow the same rule.
		if(!TextUtils.isEmpty(search_image)
        && !TextUtils.isEmpty(search_image_s)) {
			try {
				String link = instance.rootPath + search_image;
				String link_s = instance.rootPath + search_image_s;

				drawable = AppConstant.getTabbarDrawable(ctx, link, link_s);
			} catch (Exception e) {
			}
		}
		return drawable;
	}
	
	public Drawable getContactImage(Context ctx) {
		Drawable drawable = null;
		if(!TextUtils.isEmpty(contact_image)
        && !TextUtils.isEmpty(contact_image_s)) {
			try {
				String link = instance.rootPath + contact_image;
				String link_s = instance.rootPath + contact_image_s;

				drawable = AppConstant.getTabbarDrawable(ctx, link, link_s);
			} catch (Exception e) {
			}
		}
		return drawable;
	}
	
	public Drawable getAddImage(Context ctx) {
		Drawable drawable = null;
		if(!TextUtils.isEmpty(add_image)
		&& !TextUtils.isEmpty(add_image_s)) {
			try {
				String link = instance.rootPath + add_image;
				String link_s = instance.rootPath + add_image_s;

				drawable = AppConstant.getTabbarDrawable(ctx, link, link_s);
			} catch (Exception e) {
			}
		}
		return drawable;
	}
	
	public Drawable getAppStoreImage(Context ctx) {
		Drawable drawable = null;
		if(!TextUtils.isEmpty(appstore_image)
		&& !TextUtils.isEmpty(appstore_image_s)) {
			try {
				String link = instance.rootPath + appstore_image;
				String link_s = instance.rootPath + appstore_image_s;

				drawable = AppConstant.getTabbarDrawable(ctx, link, link_s);
			} catch (Exception e) {
			}
		}
		return drawable;
	}
	
	public Drawable getEditImage(Context ctx) {
		Drawable drawable = null;
		if(!TextUtils.isEmpty(edit_image)
		&& !TextUtils.isEmpty(edit_image_s)) {
			try {
				String link = instance.rootPath + edit_image;
				String link_s = instance.rootPath + edit_image_s;

				drawable = AppConstant.getTabbarDrawable(ctx, link, link_s);
			} catch (Exception e) {
			}
		}
		return drawable;
	}
	
	public Drawable getDownArrowImage(Context ctx) {
		Drawable drawable = null;
		// Only one image is used here, with no _s variant.
		if(!TextUtils.isEmpty(down_arrow_image)) {
			try {
				drawable = new BitmapDrawable(
						ctx.getResources(), BitmapFactory.decodeFile(instance.rootPath + down_arrow_image));
			} catch (Exception e) {
			}
		}
		return drawable;
	}
	
	public Drawable getUpArrowImage(Context ctx) {
		Drawable drawable = null;
		// The up-arrow image comes from the down_up_image entry.
		if(!TextUtils.isEmpty(down_up_image)) {
			try {
				drawable = new BitmapDrawable(
						ctx.getResources(), BitmapFactory.decodeFile(instance.rootPath + down_up_image));
			} catch (Exception e) {
			}
		}
		return drawable;
	}
	
	public void removeSkin() {
		// Deletes the whole skin directory, including config.json, so a later init finds nothing
		// to load.
		FileUtils.deleteFolder(new File(
				Utils.getSysDirectory("holiday_skin_img_files")));
		startTime = 0L;
		endTime = 0L;
		head = new JSONObject();
		foot = new JSONObject();
		// Clearing config makes checkValid false. Header fields such as head_background_color and
		// search_image keep their previous values.
		config = "";
		
		background_color = "";
		background_image = "";
		title_text_color = "";
		title_text_color_s = "";
		new_message_point_color = "";
	}
	
}
