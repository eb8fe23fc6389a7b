/*
 * Reads a circle's detail reply after the base class confirms success. The circle comes from the
 * "group" list, of which only the first entry is used. The articles and "ts" go into one
 * WorkGroupArticlesinfo that is created with the response.
 */
package com.welmerex.mos.workgroup.response;

import com.welmerex.mos.connect.mapping.Reader;
import com.welmerex.mos.connect.util.StringUtils;
import com.welmerex.mos.workgroup.model.WorkGroupArticleinfo;
import com.welmerex.mos.workgroup.model.WorkGroupArticlesinfo;
import com.welmerex.mos.workgroup.model.WorkGroupinfo;

import java.util.List;

/**
 * Reply to mapps.wg.group.detail: the circle ("group") and the first page of its articles.
 */
public class GetGroupDetailResponse extends WorkGroupResponse {

	private static final long serialVersionUID = 1L;

	private WorkGroupinfo workGroupData;
	/**
	 * Final and created once; parseData adds the articles to its existing list instead of
	 * replacing it.
	 */
	private final WorkGroupArticlesinfo articles = new WorkGroupArticlesinfo();

	@Override
	protected void parseData(Reader reader) throws Exception {
		List<WorkGroupinfo> groups = (List<WorkGroupinfo>) reader.getListObjects("group", null, WorkGroupinfo.class);
		if (groups != null && !groups.isEmpty()) {
			// Stays null when "group" is absent or empty, so callers of getWorkGroupData must
			// check for null.
			workGroupData = groups.get(0);
		}
		List<WorkGroupArticleinfo> list = (List<WorkGroupArticleinfo>) reader.getListObjects("articles", "article",
				WorkGroupArticleinfo.class);
		if (list != null) {
			articles.workGroupArticleinfos.addAll(list);
		}
		articles.ts = StringUtils.ObjtoLong(reader.getPrimitiveObject("ts"));
	}

	public WorkGroupinfo getWorkGroupData() {
		return workGroupData;
	}

	public WorkGroupArticlesinfo getworkGroupArticlesinfo() {
		return articles;
	}
}
