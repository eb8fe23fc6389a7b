/*
 * Shows a person's photo full screen. It first displays the small photo and replaces it with the
 * large one once that has loaded. Two PhotoViews are stacked in enlarge_parent_lay; the big one
 * stays hidden until its image loader callback gets a non-null bitmap. When opened with
 * isChangePhoto, it shows the locally stored face bitmap and loads nothing.
 */
package com.welmerex.mobileark.ui.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.welmerex.mobileark.model.AppConstant;
import com.welmerex.mobileark.ui.widget.PhotoView;
import com.welmerex.mos.contact.model.EnterDetailInfo;
import com.welmerex.mplus.R;
import com.welmerex.util.ActivityUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

public class EnlargePhotoActivity extends BaseActivity implements View.OnTouchListener {
	private PhotoView photoView;
	private EnterDetailInfo personDetailInfo;
	private DisplayImageOptions options;
	private DisplayImageOptions optionsBigImg;
	private boolean isChangePhoto;
	private RelativeLayout enlarge_parent_lay;
	protected ImageLoader imageLoader;
	/**
	 * Starts GONE and is shown only after the large image has finished loading.
	 */
	private PhotoView photoView_big;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mobark_enlarge_photo);
		init();
	}

	@Override
	public void initHandler(Message message) {
	}

	@Override
	public void initLayout() {
	}

	void init() {
		Intent intent = getIntent();
		personDetailInfo = (EnterDetailInfo) intent
				.getSerializableExtra("personDetailInfo");
		isChangePhoto = intent.getBooleanExtra("isChangePhoto", false);
		enlarge_parent_lay = (RelativeLayout) findViewById(R.id.enlarge_parent_lay);
		// The layout must be bound first, because both PhotoViews are created and added to it here
		// before any image is loaded into them.
		initPhotoView();
		// The small image shows the default icon while loading or when mPhoto is empty. The big
		// image has no placeholder, so its hidden view stays blank until loaded.
		options = new DisplayImageOptions.Builder()
				.showStubImage(R.drawable.mobark_icon_default)
				.showImageForEmptyUri(R.drawable.mobark_icon_default)
				.cacheInMemory().cacheOnDisc()
				.displayer(new SimpleBitmapDisplayer()).build();
		optionsBigImg = new DisplayImageOptions.Builder().cacheInMemory().cacheOnDisc()
				.displayer(new SimpleBitmapDisplayer()).build();

		if (isChangePhoto) {
			Bitmap bit = null;
			// Pads and phones use different overloads to read the saved face bitmap.
			if (ActivityUtil.isPad(getApplicationContext())) {
				bit = AppConstant.getLocalFace(this);
			} else {
				bit = AppConstant.getLocalFace(this, false);
			}
			photoView.setImageBitmap(bit);
		} else {
			imageLoader = ImageLoader.getInstance();
			imageLoader.displayImage(personDetailInfo.mPhoto, photoView,
					options);
			imageLoader.displayImage(personDetailInfo.mbigPhoto, photoView_big,
					optionsBigImg, new ImageLoadingListener() {
						@Override
						public void onLoadingStarted(String s, View view) {
						}
						@Override
						public void onLoadingFailed(String s, View view, FailReason failReason) {
						}
						@Override
						public void onLoadingComplete(String imageUri, View view,
										Bitmap loadedImage) {
							// The large image replaces the small one only when a bitmap actually
							// arrived; after a failure or a cancel, the small photo stays on
							// screen.
							if (loadedImage != null) {
								photoView.setVisibility(View.GONE);
								photoView_big.setVisibility(View.VISIBLE);
							}


						}
						@Override
						public void onLoadingCancelled(String s, View view) {

						}
					});
		}
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Passes the touch to the base activity's two-argument onTouchEvent and returns its
		// result.
		return onTouchEvent(v, event);
	}


	void initPhotoView() {
		photoView = new PhotoView(enlarge_parent_lay.getContext());
		photoView.setLayoutParams(new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		int width = getResources().getDisplayMetrics().widthPixels;
		int height = getResources().getDisplayMetrics().heightPixels;
		if (width < height) {
			height = width;
		} else {
			width = height;
		}
		photoView.setBackgroundColor(Color.BLACK);

		// Added before photoView_big, so the big view sits above it in the RelativeLayout when
		// made visible.
		enlarge_parent_lay.addView(photoView, ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);

		photoView_big = new PhotoView(enlarge_parent_lay.getContext());
		photoView_big.setLayoutParams(new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		photoView_big.setBackgroundColor(Color.BLACK);
		enlarge_parent_lay.addView(photoView_big, ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);
		photoView_big.setVisibility(View.GONE);

	}
}
