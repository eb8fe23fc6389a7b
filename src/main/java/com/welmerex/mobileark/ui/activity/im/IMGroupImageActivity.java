package com.welmerex.mobileark.ui.activity.im;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.welmerex.im.imManger.FhimUtils;
import com.welmerex.im.imdb.YuntxMsgManger;
import com.welmerex.im.iminfo.YuntxBaseMsg;
import com.welmerex.mediaselector.ui.PhotoViewActivity;
import com.welmerex.mobileark.ui.activity.BaseActivity;
import com.welmerex.mplus.R;
import com.welmerex.util.ViewUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The pictures sent in a group ("group_id"), newest first. A tap shows a downloaded picture full
 * screen, as in the chat, or downloads one whose download failed.
 */
public class IMGroupImageActivity extends BaseActivity {

	/** Messages read from the store at a time. */
	private static final int PAGE = 200;
	/** Body type of a picture message. */
	private static final int TYPE_IMAGE = 2;

	private GridView gridView;
	private TextView emptyTV;
	private final List<YuntxBaseMsg> mImages = new ArrayList<YuntxBaseMsg>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		showLeftBtnLayout();
		setTitle(getString(R.string.im_groupimage_title));
		String groupId = getIntent().getStringExtra("group_id");
		if (!TextUtils.isEmpty(groupId)) {
			YuntxMsgManger store = YuntxMsgManger.getInstance(this);
			for (int offset = 0;; offset += PAGE) {
				List<YuntxBaseMsg> page = store.getGroupMessageList(groupId, offset, PAGE, 0);
				for (YuntxBaseMsg msg : page) {
					if (msg.getMessagebodytype() == TYPE_IMAGE) {
						mImages.add(msg);
					}
				}
				if (page.size() < PAGE) {
					break;
				}
			}
		}
		gridView.setEmptyView(emptyTV);
		gridView.setAdapter(new ImageAdapter());
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				YuntxBaseMsg item = mImages.get(position);
				if (item.getMediadownloadstatus() == 2) {
					Intent showImage = new Intent(IMGroupImageActivity.this, PhotoViewActivity.class);
					showImage.putExtra("IMG_PATH", item.getFilename());
					showImage.putExtra("IMINFORM", item);
					showImage.putExtra("fromWhere", 3);
					startActivity(showImage);
				} else if (item.getMediadownloadstatus() == -1) {
					FhimUtils.downloadImage(item);
				}
			}
		});
	}

	@Override
	public void initHandler(Message msg) {
		// pictures are read from the local store
	}

	@Override
	public void initLayout() {
		setContentView(R.layout.mobark_activity_imgroup_image);
		gridView = (GridView) findViewById(R.id.imgroup_image_grid);
		emptyTV = (TextView) findViewById(R.id.imgroup_image_tv_empty);
	}

	private class ImageAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return mImages.size();
		}

		@Override
		public YuntxBaseMsg getItem(int position) {
			return mImages.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ImageView iv;
			if (convertView instanceof ImageView) {
				iv = (ImageView) convertView;
			} else {
				iv = new ImageView(IMGroupImageActivity.this);
				iv.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
						ViewUtil.dip2px(IMGroupImageActivity.this, 90f)));
				iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
			}
			YuntxBaseMsg item = getItem(position);
			String path = TextUtils.isEmpty(item.getThumbnaillocalpath()) ? item.getLocalpath()
					: item.getThumbnaillocalpath();
			if (!TextUtils.isEmpty(path) && new File(path).exists()) {
				Glide.with(IMGroupImageActivity.this).load(new File(path)).into(iv);
			} else {
				Glide.clear(iv);
				iv.setImageResource(R.drawable.mobark_img_default);
			}
			return iv;
		}
	}
}
