package com.welmerex.mos.workgroup.response;

import com.welmerex.mos.connect.mapping.Reader;
import com.welmerex.mos.connect.util.StringUtils;
import com.welmerex.mos.workgroup.model.WorkGroupMessageinfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Reply to mapps.wg.msg.list: a page of the circle messages of the user ("msgs"), the time stamp to go on from (ts) and whether no more follow (hasMore "1").
 */
public class GetWorkGroupMsgListResponse extends WorkGroupResponse {

	private static final long serialVersionUID = 1L;

	public List<WorkGroupMessageinfo> mWorkGroupMessageinfo = new ArrayList<WorkGroupMessageinfo>();
	public long ts;
	public String hasMore;

	@Override
	protected void parseData(Reader reader) throws Exception {
		List<WorkGroupMessageinfo> list = (List<WorkGroupMessageinfo>) reader.getListObjects("msgs", "msg",
				WorkGroupMessageinfo.class);
		if (list != null) {
			mWorkGroupMessageinfo = list;
		}
		ts = StringUtils.ObjtoLong(reader.getPrimitiveObject("ts"));
		Object more = reader.getPrimitiveObject("hasMore");
		hasMore = more == null ? null : String.valueOf(more);
	}
}
