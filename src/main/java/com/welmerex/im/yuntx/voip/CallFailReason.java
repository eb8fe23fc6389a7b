/*
 * Maps a numeric call-failure reason code to the string resource id shown to the user. Codes
 * registered in the static table get their own message, and any other code gets the generic
 * call-fail message.
 */
package com.welmerex.im.yuntx.voip;

import android.util.SparseIntArray;

import com.welmerex.mplus.R;

/** 
 * voip拨打失败状态
 */  
public class CallFailReason {  

	private static final SparseIntArray sReasonsMap = new SparseIntArray();  

	static{
		sReasonsMap.put(BaseVoIPHelper.YUNTX_VOIP_REASON_REJECT, R.string.im_voip_my_reject);
		sReasonsMap.put(175404, R.string.ec_voip_calling_notfound);
		sReasonsMap.put(175408, R.string.im_voip_time_out);
		sReasonsMap.put(175480, R.string.im_voip_time_out);
		sReasonsMap.put(171505, R.string.ec_call_no_ability_error);
		sReasonsMap.put(175409, R.string.ec_voip_calling_no_answer);
		// Busy shares the reject message, so the text alone does not tell these two reasons apart.
		sReasonsMap.put(BaseVoIPHelper.YUNTX_VOIP_REASON_BUSY, R.string.im_voip_my_reject);
		sReasonsMap.put(BaseVoIPHelper.YUNTX_VOIP_REASON_CANCEL, R.string.im_voip_obralio_cancel);
		sReasonsMap.put(BaseVoIPHelper.YUNTX_VOIP_REASON_TIME_OUT, R.string.im_voip_time_out);
	}
	
	 public static int getCallFailReason(int reason){
		 if(sReasonsMap==null){
			return R.string.ec_voip_call_fail;
		 }
		 // SparseIntArray.get returns 0 for a missing key, so this check sends an unregistered
		 // code such as 12345 to the generic message instead of returning resource id 0.
		 if(sReasonsMap.indexOfKey(reason)<0){
			return R.string.ec_voip_call_fail;
		 }
		 
		 return sReasonsMap.get(reason);
	 }
}
