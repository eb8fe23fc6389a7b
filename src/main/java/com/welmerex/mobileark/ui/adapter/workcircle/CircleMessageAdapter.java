/*
 * Binds each WorkGroupMessageinfo into a row through a cached Holder. The sender's name and
 * picture depend on whether the message was sent under a nickname; the text head is shown at once
 * and the image replaces it only when the loader finishes for the address still tagged on that
 * row. The content, latest reply, source circle and reply button are reset, then filled according
 * to msgtype. Every tap passes the row's position to the msgCallBack given at construction.
 */
package com.welmerex.mobileark.ui.adapter.workcircle;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.welmerex.mos.workgroup.model.WorkGroupArticleReplayinfo;
import com.welmerex.mos.workgroup.model.WorkGroupArticleinfo;
import com.welmerex.mos.workgroup.model.WorkGroupMessageinfo;
import com.welmerex.mos.workgroup.model.WorkGroupPersoninfo;
import com.welmerex.mos.workgroup.model.WorkGroupinfo;
import com.welmerex.mplus.R;
import com.welmerex.util.CircleUtils;
import com.welmerex.util.IMUtil;

import java.util.List;

/**
 * The circle message list: who sent the message (their nickname when they wrote under it), when,
 * its title, and what it is about. Messages of type "1" and "2" are about an article: its text,
 * the latest reply with the replier's name, the circle it came from and a reply button. Types "3"
 * and "4" are about a circle and show its name. Taps go to the msgCallBack with the row position.
 */
public class CircleMessageAdapter extends BaseAdapter {

	public interface msgCallBack {
		/** The circle an article came from. */
		void from(View view, int position);

		/** The reply button. */
		void Reply(View view, int position);

		/** The name of the person who wrote the latest reply. */
		void name(View view, int position);

		/** The sender's picture. */
		void head(View view, int position);
	}

	private final Context context;
	/**
	 * Kept, not copied; every count and bind reads it, so changes show after notifyDataSetChanged.
	 */
	private final List<WorkGroupMessageinfo> list;
	/**
	 * The click handlers call it without a null check, so it must be set for rows to be tapped.
	 */
	private final msgCallBack callBack;
	private final ImageLoader imageLoader = ImageLoader.getInstance();
	/**
	 * Same default icon for an empty address, loading and failure; RoundedBitmapDisplayer rounds
	 * the corners with a radius of 90.
	 */
	private final DisplayImageOptions options = new DisplayImageOptions.Builder()
			.showImageForEmptyUri(R.drawable.mobark_icon_default)
			.showImageOnLoading(R.drawable.mobark_icon_default)
			.showImageOnFail(R.drawable.mobark_icon_default).cacheInMemory(true)
			.cacheOnDisk(true).displayer(new RoundedBitmapDisplayer(90)).build();

	public CircleMessageAdapter(Context context, List<WorkGroupMessageinfo> list, msgCallBack callBack) {
		this.context = context;
		this.list = list;
		this.callBack = callBack;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final Holder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.mobark_item_circle_message, parent, false);
			holder = new Holder(convertView);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		WorkGroupMessageinfo item = list.get(position);
		WorkGroupPersoninfo from = item.getFrom();
		// Only "1" means a nickname; any other value, null included, uses the real name and photo.
		boolean nickname = "1".equals(item.fromNicknameUser);
		String name = nickname ? from.nickName : from.name;
		// A nickname's picture is one of the app's drawables.
		String photo = nickname ? "drawable://" + from.nickNamePhoto : from.photo;

		holder.nameTV.setText(name);
		holder.timeTV.setText(showTime(item.occurtime));
		holder.titleTV.setText(item.title);

		IMUtil.setIconText(holder.headTV, nickname ? "" : from.jianpin, name);
		holder.headTV.setVisibility(View.VISIBLE);
		// INVISIBLE keeps the image's space; the text head stays on top unless a load completes,
		// so a failing or missing photo leaves the text head.
		holder.headIV.setVisibility(View.INVISIBLE);
		// The tag records which address this row now wants; onLoadingComplete compares against it.
		holder.headIV.setTag(photo);
		if (!TextUtils.isEmpty(photo)) {
			imageLoader.displayImage(photo, holder.headIV, options, new ImageLoadingListener() {
				@Override
				public void onLoadingStarted(String imageUri, View view) {
				}

				@Override
				public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
				}

				@Override
				public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
					// The row may have been reused for another message meanwhile.
					if (imageUri.equals(holder.headIV.getTag())) {
						holder.headIV.setVisibility(View.VISIBLE);
						holder.headTV.setVisibility(View.INVISIBLE);
					}
				}

				@Override
				public void onLoadingCancelled(String imageUri, View view) {
				}
			});
		}

		// Recycled rows keep the previous message's parts, so they are hidden and cleared first; a
		// type "3" row reusing a type "1" row would otherwise still show the old reply and source.
		holder.replyNameTV.setVisibility(View.GONE);
		holder.fromTV.setVisibility(View.GONE);
		holder.replyTV.setVisibility(View.GONE);
		holder.contentTV.setText("");
		if ("1".equals(item.msgtype) || "2".equals(item.msgtype)) {
			WorkGroupArticleinfo article = item.getWorkGroupArticleinfo();
			if (article != null) {
				holder.contentTV.setText(article.subject);
				List<WorkGroupArticleReplayinfo> replies = article.workGroupArticleReplayinfos;
				// Only the first reply is shown; its own flag "1" picks the replier's nickname,
				// and the line reads e.g. "Ann: ok".
				if (replies != null && replies.size() > 0) {
					WorkGroupArticleReplayinfo reply = replies.get(0);
					WorkGroupPersoninfo replier = reply.getOuid();
					String replierName = "1".equals(reply.originalNicknameReply) ? replier.nickName : replier.name;
					holder.replyNameTV.setText(replierName + ": " + reply.rpcontent);
					holder.replyNameTV.setVisibility(View.VISIBLE);
				}
				// The circle's name is put into the localized source text; an empty name leaves
				// the source hidden.
				if (!TextUtils.isEmpty(article.groupName)) {
					holder.fromTV.setText(String.format(context.getString(R.string.work_circle_message_from),
							article.groupName));
					holder.fromTV.setVisibility(View.VISIBLE);
				}
				// The reply button shows for every article message with an article, even without
				// replies.
				holder.replyTV.setVisibility(View.VISIBLE);
			}
		} else if ("3".equals(item.msgtype) || "4".equals(item.msgtype)) {
			WorkGroupinfo circle = item.getWorkGroupinfo();
			if (circle != null) {
				holder.contentTV.setText(circle.name);
			}
		}

		// The image and the text head share one listener, so either reports a head tap.
		View.OnClickListener headClick = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				callBack.head(v, position);
			}
		};
		holder.headIV.setOnClickListener(headClick);
		holder.headTV.setOnClickListener(headClick);
		holder.fromTV.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				callBack.from(v, position);
			}
		});
		holder.replyTV.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				callBack.Reply(v, position);
			}
		});
		holder.replyNameTV.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				callBack.name(v, position);
			}
		});
		return convertView;
	}

	/**
	 * occurtime is a time in milliseconds; anything else is shown as it is.
	 */
	private static String showTime(String occurtime) {
		// Null or empty gives an empty time.
		if (TextUtils.isEmpty(occurtime)) {
			return "";
		}
		try {
			// The value is trimmed first, so " 123 " parses; text such as "abc" throws
			// NumberFormatException and is shown unchanged.
			return CircleUtils.getCircledate(Long.parseLong(occurtime.trim()));
		} catch (NumberFormatException e) {
			return occurtime;
		}
	}

	/**
	 * Looked up once per inflated row and kept as its tag, so rebinding a recycled row does no
	 * findViewById.
	 */
	private static class Holder {
		final ImageView headIV;
		final TextView headTV;
		final TextView nameTV;
		final TextView timeTV;
		final TextView titleTV;
		final TextView contentTV;
		final TextView replyNameTV;
		final TextView fromTV;
		final TextView replyTV;

		Holder(View v) {
			headIV = (ImageView) v.findViewById(R.id.mobark_circle_message_head_image);
			headTV = (TextView) v.findViewById(R.id.mobark_circle_message_head_text);
			nameTV = (TextView) v.findViewById(R.id.mobark_circle_message_name);
			timeTV = (TextView) v.findViewById(R.id.mobark_circle_message_time);
			titleTV = (TextView) v.findViewById(R.id.mobark_circle_message_title);
			contentTV = (TextView) v.findViewById(R.id.mobark_circle_message_content);
			replyNameTV = (TextView) v.findViewById(R.id.mobark_circle_message_reply_name);
			fromTV = (TextView) v.findViewById(R.id.mobark_circle_message_from);
			replyTV = (TextView) v.findViewById(R.id.mobark_circle_message_reply);
		}
	}
}
