package com.welmerex.mos.workgroup.response;

import com.welmerex.mos.connect.mapping.Reader;

/**
 * Reply to mapps.wg.mix.search: the articles found ("articles") and the circles found
 * ("groups"), both in one WorkGroupArticlesinfo (the circles in mRecommendWorkGroupinfos).
 */
public class MixSearchResponse extends WorkGroupArticleListResponse {

	private static final long serialVersionUID = 1L;

	@Override
	protected void parseData(Reader reader) throws Exception {
		super.parseData(reader);
		getArticles().mRecommendWorkGroupinfos.addAll(GroupFollowEditResponse.groups(reader, "groups"));
	}
}
