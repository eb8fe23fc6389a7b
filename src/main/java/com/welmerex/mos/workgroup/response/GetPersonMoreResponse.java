/*
 * Reads the user's three counters. Each is passed through a long and back into a string, so the
 * public fields always hold decimal text.
 */
package com.welmerex.mos.workgroup.response;

import com.welmerex.mos.connect.mapping.Reader;
import com.welmerex.mos.connect.util.StringUtils;

/**
 * Reply to mapps.wg.person.more: how many articles, followed circles and favourites the user has.
 */
public class GetPersonMoreResponse extends WorkGroupResponse {

	private static final long serialVersionUID = 1L;

	/**
	 * "0" is the value seen when parsing never runs.
	 */
	public String articleTotal = "0";
	public String groupTotal = "0";
	public String favTotal = "0";

	@Override
	protected void parseData(Reader reader) throws Exception {
		// A reply value of 12 is stored as "12".
		articleTotal = String.valueOf(StringUtils.ObjtoLong(reader.getPrimitiveObject("articleTotal")));
		groupTotal = String.valueOf(StringUtils.ObjtoLong(reader.getPrimitiveObject("groupTotal")));
		favTotal = String.valueOf(StringUtils.ObjtoLong(reader.getPrimitiveObject("favTotal")));
	}
}
