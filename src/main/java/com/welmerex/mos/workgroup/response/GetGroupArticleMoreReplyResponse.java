/*
 * Reads the next batch of an article's replies once the base class has found the reply successful.
 * It takes the list under "rl", whose items are also named "rl", and the "ts" stamp for asking for
 * the following batch.
 */
package com.welmerex.mos.workgroup.response;

import com.welmerex.mos.connect.mapping.Reader;
import com.welmerex.mos.connect.util.StringUtils;
import com.welmerex.mos.workgroup.model.WorkGroupArticleReplayinfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Reply to mapps.wg.article.morereply: more replies of an article ("rl") and the time stamp of the last (ts).
 */
public class GetGroupArticleMoreReplyResponse extends WorkGroupResponse {

	private static final long serialVersionUID = 1L;

	/**
	 * Stays an empty list when the reply has no "rl", so the getter never returns null.
	 */
	private List<WorkGroupArticleReplayinfo> replies = new ArrayList<WorkGroupArticleReplayinfo>();
	private long time;

	@Override
	protected void parseData(Reader reader) throws Exception {
		List<WorkGroupArticleReplayinfo> list = (List<WorkGroupArticleReplayinfo>) reader.getListObjects("rl", "rl",
				WorkGroupArticleReplayinfo.class);
		if (list != null) {
			replies = list;
		}
		time = StringUtils.ObjtoLong(reader.getPrimitiveObject("ts"));
	}

	public List<WorkGroupArticleReplayinfo> getWorkGroupArticleReplayinfo() {
		return replies;
	}

	public long getTime() {
		return time;
	}
}
