package com.welmerex.mobileark.manager;

import java.util.ArrayList;
import java.util.List;

/**
 * One row of the organisation tree: a department (type "group") or a person (type "member",
 * "myFriendMember"), with its parent and children. pId is the id of the parent node ("-1" for
 * the top level).
 */
public class Node {
	private String id;
	private String pId;
	private String name;
	/** Short pinyin of the name (initials), for the text head. */
	private String mShortPY;
	private String type;
	/** People in a department; 0 or less when unknown. */
	private int count;
	private String photoUrl;
	private boolean isExpand = false;
	private Node parent;
	private List<Node> children = new ArrayList<Node>();

	public Node() {
	}

	public Node(String id, String pId, String name) {
		this.id = id;
		this.pId = pId;
		this.name = name;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getpId() {
		return pId;
	}

	public void setpId(String pId) {
		this.pId = pId;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getmShortPY() {
		return mShortPY;
	}

	public void setmShortPY(String mShortPY) {
		this.mShortPY = mShortPY;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public int getCount() {
		return count;
	}

	public void setCount(int count) {
		this.count = count;
	}

	public String getPhotoUrl() {
		return photoUrl;
	}

	public void setPhotoUrl(String photoUrl) {
		this.photoUrl = photoUrl;
	}

	public boolean isExpand() {
		return isExpand;
	}

	public void setExpand(boolean isExpand) {
		this.isExpand = isExpand;
	}

	public Node getParent() {
		return parent;
	}

	public void setParent(Node parent) {
		this.parent = parent;
	}

	public List<Node> getChildren() {
		return children;
	}

	/** A node without a parent is at the top of the tree. */
	public boolean isRoot() {
		return parent == null;
	}

	/** A node without children (yet): a person, or a department whose content is not loaded. */
	public boolean isLeaf() {
		return children.size() == 0;
	}

	/** Depth in the tree: 0 at the top. */
	public int getLevel() {
		return parent == null ? 0 : parent.getLevel() + 1;
	}
}
