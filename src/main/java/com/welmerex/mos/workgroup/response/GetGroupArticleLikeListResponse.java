package com.welmerex.mos.workgroup.response;

import com.welmerex.mos.connect.mapping.Reader;
import com.welmerex.mos.connect.util.StringUtils;
import com.welmerex.mos.workgroup.model.WorkGroupArticleLikeinfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Reply to mapps.wg.article.likelist: the likes of an article ("likes"), how many there are in all (total) and the time stamp of the last (ts).
 */
public class GetGroupArticleLikeListResponse extends WorkGroupResponse {

	private static final long serialVersionUID = 1L;

	private List<WorkGroupArticleLikeinfo> likes = new ArrayList<WorkGroupArticleLikeinfo>();
	private int total;
	private long time;

	@Override
	protected void parseData(Reader reader) throws Exception {
		List<WorkGroupArticleLikeinfo> list = (List<WorkGroupArticleLikeinfo>) reader.getListObjects("likes", "like",
				WorkGroupArticleLikeinfo.class);
		if (list != null) {
			likes = list;
		}
		total = StringUtils.ObjtoInt(reader.getPrimitiveObject("total"));
		time = StringUtils.ObjtoLong(reader.getPrimitiveObject("ts"));
	}

	public List<WorkGroupArticleLikeinfo> getWorkGroupArticleLikeinfo() {
		return likes;
	}

	public int getTotal() {
		return total;
	}

	public long getTime() {
		return time;
	}
}
