package com.welmerex.mobileark.ui.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.welmerex.mobileark.manager.Node;
import com.welmerex.mobileark.manager.TreeListViewAdapter;
import com.welmerex.mobileark.ui.widget.ContactFrameworkManager;
import com.welmerex.mos.contact.config.GlobalConfig;
import com.welmerex.mos.contact.model.EnterDetailInfo;
import com.welmerex.mplus.R;
import com.welmerex.util.IMUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * The organisation as a tree: departments (type "group") with their member counts and an
 * open/closed arrow, and people (type "member") with their photo or a text head. Children fetched
 * later (a department opened for the first time) are put under their department with
 * addExtraNode.
 *
 * @param <T> the beans the tree is built from (FileBean)
 */
public class SimpleTreeAdapter<T> extends TreeListViewAdapter<T> {

	private final ContactFrameworkManager mManager;
	/** Whether departments show how many people they hold. */
	private final boolean mShowCount;
	private final DisplayImageOptions mOptions = new DisplayImageOptions.Builder().cacheInMemory(true)
			.cacheOnDisk(true).displayer(new RoundedBitmapDisplayer(10)).build();

	/**
	 * @param firstPosition the row shown at the top once the tree is drawn
	 * @param manager       looks up the user's own card for refreshMySelfPhoto
	 * @param showCount     departments show their member counts
	 */
	public SimpleTreeAdapter(ListView mTree, Context context, List<T> datas, int defaultExpandLevel,
			int firstPosition, ContactFrameworkManager manager, boolean showCount)
			throws IllegalArgumentException, IllegalAccessException {
		super(mTree, context, datas, defaultExpandLevel);
		this.mManager = manager;
		this.mShowCount = showCount;
		if (firstPosition > 0 && firstPosition < mNodes.size()) {
			mTree.setSelection(firstPosition);
		}
	}

	@Override
	public View getConvertView(Node node, int position, View convertView, ViewGroup parent) {
		final ViewHolder holder;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.mobark_tree_list_item, parent, false);
			holder = new ViewHolder();
			holder.arrow = (ImageView) convertView.findViewById(R.id.tree_node_arrow);
			holder.header = (TextView) convertView.findViewById(R.id.tree_node_header);
			holder.photo = (ImageView) convertView.findViewById(R.id.tree_node_photo);
			holder.name = (TextView) convertView.findViewById(R.id.tree_node_name);
			holder.count = (TextView) convertView.findViewById(R.id.tree_node_count);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.name.setText(node.getName());
		holder.photo.setTag(null);
		if (isMember(node)) {
			holder.arrow.setVisibility(View.INVISIBLE);
			holder.count.setVisibility(View.GONE);
			holder.header.setVisibility(View.VISIBLE);
			holder.photo.setVisibility(View.INVISIBLE);
			IMUtil.setIconText(holder.header, node.getmShortPY(), node.getName());
			String photo = node.getPhotoUrl();
			if (!TextUtils.isEmpty(photo)) {
				holder.photo.setTag(photo);
				ImageLoader.getInstance().displayImage(photo, holder.photo, mOptions,
						new SimpleImageLoadingListener() {
							@Override
							public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
								if (imageUri != null && imageUri.equals(holder.photo.getTag())) {
									holder.photo.setVisibility(View.VISIBLE);
									holder.header.setVisibility(View.INVISIBLE);
								}
							}
						});
			}
		} else {
			holder.header.setVisibility(View.GONE);
			holder.photo.setVisibility(View.GONE);
			holder.arrow.setVisibility(View.VISIBLE);
			holder.arrow.setImageResource(node.isExpand() ? R.drawable.mobark_contact_arrowdown
					: R.drawable.mobark_contact_arrowright);
			// Unknown counts (online data, 0 or less) are not shown.
			if (mShowCount && node.getCount() > 0) {
				holder.count.setVisibility(View.VISIBLE);
				holder.count.setText(String.valueOf(node.getCount()));
			} else {
				holder.count.setVisibility(View.GONE);
			}
		}
		return convertView;
	}

	private static boolean isMember(Node node) {
		return "member".equals(node.getType()) || "myFriendMember".equals(node.getType());
	}

	/**
	 * Puts a new node under the node shown at position (its parent) and opens the parent.
	 * append false puts it right under the parent, so nodes added one by one in reverse order end
	 * up in order; true puts it after the parent's other children.
	 */
	public void addExtraNode(int position, String id, String pid, String name, String pinyin, String type,
			int count, boolean isExpand, String photoUrl, boolean append) {
		if (position < 0 || position >= mNodes.size()) {
			return;
		}
		Node parentNode = mNodes.get(position);
		Node node = new Node(id, pid, name);
		node.setmShortPY(pinyin);
		node.setType(type);
		node.setCount(count);
		node.setExpand(isExpand);
		node.setPhotoUrl(photoUrl);
		node.setParent(parentNode);
		int index = mAllNodes.indexOf(parentNode);
		if (append) {
			index = lastDescendantIndex(parentNode);
			parentNode.getChildren().add(node);
		} else {
			parentNode.getChildren().add(0, node);
		}
		mAllNodes.add(index + 1, node);
		parentNode.setExpand(true);
		refreshVisibleNodes();
	}

	/** Index in mAllNodes of the last node under parentNode (parentNode's own when it has none). */
	private int lastDescendantIndex(Node parentNode) {
		int index = mAllNodes.indexOf(parentNode);
		for (int i = index + 1; i < mAllNodes.size(); i++) {
			if (!isUnder(mAllNodes.get(i), parentNode)) {
				break;
			}
			index = i;
		}
		return index;
	}

	private static boolean isUnder(Node node, Node ancestor) {
		for (Node p = node.getParent(); p != null; p = p.getParent()) {
			if (p == ancestor) {
				return true;
			}
		}
		return false;
	}

	/** Opens node when it is closed and closes it when it is open. */
	public void setNodeExpand(Node node) {
		node.setExpand(!node.isExpand());
		refreshVisibleNodes();
	}

	/** A person's photo changed: every node of memberId shows photoUrl. */
	public void refreshPhoto(String memberId, String photoUrl) {
		if (memberId == null) {
			return;
		}
		for (Node node : mAllNodes) {
			if (memberId.equals(node.getId())) {
				node.setPhotoUrl(photoUrl);
			}
		}
		notifyDataSetChanged();
	}

	/** The user's own photo changed: the user's nodes show the photo of the user's card. */
	public void refreshMySelfPhoto() {
		if (mManager == null) {
			return;
		}
		EnterDetailInfo me = mManager.getMemberByIMAccount(GlobalConfig.im_account);
		if (me != null) {
			refreshPhoto(me.mID, me.mPhoto);
		}
	}

	/** The shown rows: every node whose parents are all open. */
	private void refreshVisibleNodes() {
		List<Node> visible = new ArrayList<Node>();
		for (Node node : mAllNodes) {
			boolean shown = true;
			for (Node p = node.getParent(); p != null; p = p.getParent()) {
				if (!p.isExpand()) {
					shown = false;
					break;
				}
			}
			if (shown) {
				visible.add(node);
			}
		}
		mNodes = visible;
		notifyDataSetChanged();
	}

	private static class ViewHolder {
		ImageView arrow;
		TextView header;
		ImageView photo;
		TextView name;
		TextView count;
	}
}
