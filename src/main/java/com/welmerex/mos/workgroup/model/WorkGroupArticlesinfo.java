package com.welmerex.mos.workgroup.model;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * A page of articles and the time stamp to ask for the next page with (ts), with the circles
 * that come along: the recommended ones of the home lists, the found ones of a mixed search.
 */
public class WorkGroupArticlesinfo implements Serializable {

	private static final long serialVersionUID = 1186713066941233468L;

	public ArrayList<WorkGroupArticleinfo> workGroupArticleinfos = new ArrayList<WorkGroupArticleinfo>();
	public long ts;
	/** Heat of the last article of a hot list page, to ask for the next page with. */
	public long heat;
	/** How many articles the list has in all (for a topic). */
	public int total;
	/** The circles that come with the page (recommended, or found by a search). */
	public ArrayList<WorkGroupinfo> mRecommendWorkGroupinfos = new ArrayList<WorkGroupinfo>();
}
