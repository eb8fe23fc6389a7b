/*
 * Response for message 1043. On success it reads the hasmore flag and the proposallist array,
 * building one Porposal per element through parseLog. isHasMore and getPorposals return the
 * results.
 */
package com.welmerex.mobileark.net.rsp;

import com.welmerex.Logger.Log;
import com.welmerex.mobileark.net.obj.Porposal;

import java.util.ArrayList;

import org.apache.commons.lang.StringUtils;
import org.apache.http.HttpResponse;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetProposalListRsp extends BaseJsonResponseMsg{

	private boolean hasMore = false;
	
	private ArrayList<Porposal> porposals = new ArrayList<Porposal>();

	public GetProposalListRsp(){
		setMsgno(1043);
	}
	
	@Override
	public void init(HttpResponse httpresponse) {
		super.init(httpresponse);
		Log.d("GetProposalListRsp", strResult);
		if(isOK()){
				try{
				
					// Only the string 1 sets hasMore. Any other value leaves it false, and a
					// missing key throws and also leaves it false.
					String hasMoreStr = jso.getString("hasmore");
					
					if (StringUtils.isNotEmpty(hasMoreStr) && "1".equals(hasMoreStr)) {
						hasMore = true;
					}
					
				}catch(JSONException e){
					e.printStackTrace();
			}
			
			try{
				
			 
				  // A missing array or a non-object element stops parsing. Proposals added before
				  // that stay in the list, which starts out empty.
				  JSONArray logs = jso.getJSONArray("proposallist");
						
					 for(int j =0;j<logs.length();j++){
						
						 JSONObject json = logs.getJSONObject(j);
						 
						
						 Porposal app = parseLog(json);

						 porposals.add(app);
					 }
			}catch(JSONException e){
				e.printStackTrace();
			}
		}
	}
	
	
	
	/**
	 * porposalid, title and reporttime are each read in their own try, so a missing key leaves
	 * only that field unset.
	 */
	private Porposal parseLog(JSONObject json){

		Porposal result = new Porposal();

			try{
				String porposalid = json.getString("porposalid");
				result.setPorposalid(porposalid);
			}catch(JSONException e){
				e.printStackTrace();
			}
			
			try{
				String title = json.getString("title");
				result.setTitle(title);
			}catch(JSONException e){
				e.printStackTrace();
			}
			
			try{
				String reporttime = json.getString("reporttime");
				result.setReporttime(reporttime);
			}catch(JSONException e){
				e.printStackTrace();
			}
				
			return result;
	}

	@Override
	public boolean isOK() {
		// Success is exactly the code 0.
		return "0".equals(resultcode);
	}
	
	public boolean isHasMore() {
		return hasMore;
	}
	
	public ArrayList<Porposal> getPorposals() {
		return porposals;
	}
	
}
