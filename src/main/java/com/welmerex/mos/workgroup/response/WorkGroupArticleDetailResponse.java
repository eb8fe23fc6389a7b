/*
 * Reads an article's detail reply by taking the first entry of the "article" list.
 */
package com.welmerex.mos.workgroup.response;

import com.welmerex.mos.connect.mapping.Reader;
import com.welmerex.mos.workgroup.model.WorkGroupArticleinfo;

import java.util.List;

/**
 * Reply to mapps.wg.article.detail: the article under "article" with its first replies.
 */
public class WorkGroupArticleDetailResponse extends WorkGroupResponse {

	private static final long serialVersionUID = 1L;

	private WorkGroupArticleinfo article;

	@Override
	protected void parseData(Reader reader) throws Exception {
		List<WorkGroupArticleinfo> list = (List<WorkGroupArticleinfo>) reader.getListObjects("article", null,
				WorkGroupArticleinfo.class);
		if (list != null && !list.isEmpty()) {
			// Later entries are ignored. article stays null when the list is absent or empty, so
			// getArticle may return null.
			article = list.get(0);
		}
	}

	public WorkGroupArticleinfo getArticle() {
		return article;
	}
}
