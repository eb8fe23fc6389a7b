package com.welmerex.mobileark.manager;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/**
 * A ListView adapter that shows beans as a tree. Each bean becomes a Node from its fields "id",
 * "pId", "name", "pinyin", "type" and "count" (read by reflection; missing fields stay empty); a
 * node whose pId names no other node is at the top. Tapping a row opens or closes it when it has
 * children, then tells the OnTreeNodeClickListener.
 *
 * @param <T> the beans the tree is built from
 */
public abstract class TreeListViewAdapter<T> extends BaseAdapter {

	protected Context mContext;
	/** The rows shown: every node whose parents are all open. */
	protected List<Node> mNodes;
	/** Every node of the tree, each after its parent and its parent's earlier children. */
	protected List<Node> mAllNodes;
	protected LayoutInflater mInflater;
	private OnTreeNodeClickListener onTreeNodeClickListener;

	public interface OnTreeNodeClickListener {
		void onClick(Node node, int position, View view);
	}

	public void setOnTreeNodeClickListener(OnTreeNodeClickListener onTreeNodeClickListener) {
		this.onTreeNodeClickListener = onTreeNodeClickListener;
	}

	/**
	 * @param defaultExpandLevel nodes with children above this depth (0 at the top) start open
	 */
	public TreeListViewAdapter(ListView mTree, Context context, List<T> datas, int defaultExpandLevel)
			throws IllegalArgumentException, IllegalAccessException {
		mContext = context;
		mAllNodes = sortedNodes(datas, defaultExpandLevel);
		mNodes = visibleNodes(mAllNodes);
		mInflater = LayoutInflater.from(context);

		mTree.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (position < 0 || position >= mNodes.size()) {
					return;
				}
				Node node = mNodes.get(position);
				expandOrCollapse(position);
				if (onTreeNodeClickListener != null) {
					onTreeNodeClickListener.onClick(node, position, view);
				}
			}
		});
	}

	/** Opens the node shown at position when it is closed, closes it when open; leaves are left alone. */
	public void expandOrCollapse(int position) {
		if (position < 0 || position >= mNodes.size()) {
			return;
		}
		Node n = mNodes.get(position);
		if (n != null && !n.isLeaf()) {
			n.setExpand(!n.isExpand());
			mNodes = visibleNodes(mAllNodes);
			notifyDataSetChanged();
		}
	}

	@Override
	public int getCount() {
		return mNodes.size();
	}

	@Override
	public Object getItem(int position) {
		return mNodes.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Node node = mNodes.get(position);
		convertView = getConvertView(node, position, convertView, parent);
		// Each level is indented by 30 pixels.
		convertView.setPadding(node.getLevel() * 30, 3, 3, 3);
		return convertView;
	}

	public abstract View getConvertView(Node node, int position, View convertView, ViewGroup parent);

	private static <T> List<Node> sortedNodes(List<T> datas, int defaultExpandLevel)
			throws IllegalArgumentException, IllegalAccessException {
		List<Node> nodes = new ArrayList<Node>();
		if (datas != null) {
			for (T t : datas) {
				nodes.add(toNode(t));
			}
		}
		// Links every node with its parent (a node whose pId is another node's id).
		for (Node n : nodes) {
			for (Node m : nodes) {
				if (m != n && m.getId() != null && m.getId().equals(n.getpId())) {
					n.setParent(m);
					m.getChildren().add(n);
					break;
				}
			}
		}
		List<Node> result = new ArrayList<Node>();
		for (Node n : nodes) {
			if (n.isRoot()) {
				addNode(result, n, defaultExpandLevel, 1);
			}
		}
		return result;
	}

	private static void addNode(List<Node> result, Node node, int defaultExpandLevel, int currentLevel) {
		result.add(node);
		if (defaultExpandLevel >= currentLevel && !node.isLeaf()) {
			node.setExpand(true);
		}
		for (Node child : node.getChildren()) {
			addNode(result, child, defaultExpandLevel, currentLevel + 1);
		}
	}

	private static List<Node> visibleNodes(List<Node> nodes) {
		List<Node> result = new ArrayList<Node>();
		for (Node node : nodes) {
			if (node.isRoot() || isParentExpand(node)) {
				result.add(node);
			}
		}
		return result;
	}

	private static boolean isParentExpand(Node node) {
		for (Node p = node.getParent(); p != null; p = p.getParent()) {
			if (!p.isExpand()) {
				return false;
			}
		}
		return true;
	}

	private static Node toNode(Object bean) throws IllegalArgumentException, IllegalAccessException {
		Node node = new Node();
		for (Class<?> c = bean.getClass(); c != null && c != Object.class; c = c.getSuperclass()) {
			for (Field f : c.getDeclaredFields()) {
				f.setAccessible(true);
				String name = f.getName();
				Object value = f.get(bean);
				if ("id".equals(name)) {
					node.setId(value == null ? null : value.toString());
				} else if ("pId".equals(name)) {
					node.setpId(value == null ? null : value.toString());
				} else if ("name".equals(name)) {
					node.setName(value == null ? null : value.toString());
				} else if ("pinyin".equals(name)) {
					node.setmShortPY(value == null ? null : value.toString());
				} else if ("type".equals(name)) {
					node.setType(value == null ? null : value.toString());
				} else if ("count".equals(name) && value instanceof Number) {
					node.setCount(((Number) value).intValue());
				}
			}
		}
		return node;
	}
}
