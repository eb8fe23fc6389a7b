package com.welmerex.mos.workgroup.response;

import com.welmerex.mos.connect.mapping.Reader;
import com.welmerex.mos.connect.util.StringUtils;
import com.welmerex.mos.workgroup.model.WorkGroupArticleinfo;
import com.welmerex.mos.workgroup.model.WorkGroupArticlesinfo;

import java.util.List;

/**
 * Reply to an article list (mapps.wg.article.list, .hotlist, .userlist, .favlist): the articles,
 * ts and heat to ask for the next page with, how many there are in all (total), and the
 * recommended circles that the home lists bring along ("recommend").
 */
public class WorkGroupArticleListResponse extends WorkGroupResponse {

	private static final long serialVersionUID = 1L;

	private final WorkGroupArticlesinfo articles = new WorkGroupArticlesinfo();

	@Override
	protected void parseData(Reader reader) throws Exception {
		List<WorkGroupArticleinfo> list = (List<WorkGroupArticleinfo>) reader.getListObjects("articles", "article",
				WorkGroupArticleinfo.class);
		if (list != null) {
			articles.workGroupArticleinfos.addAll(list);
		}
		articles.ts = StringUtils.ObjtoLong(reader.getPrimitiveObject("ts"));
		articles.heat = StringUtils.ObjtoLong(reader.getPrimitiveObject("heat"));
		articles.total = StringUtils.ObjtoInt(reader.getPrimitiveObject("total"));
		articles.mRecommendWorkGroupinfos.addAll(GroupFollowEditResponse.groups(reader, "recommend"));
	}

	public WorkGroupArticlesinfo getArticles() {
		return articles;
	}
}
