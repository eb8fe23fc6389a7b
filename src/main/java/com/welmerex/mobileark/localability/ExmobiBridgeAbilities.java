/*
 * Static native abilities invoked through the JS bridge, each taking a callback id, a JSON
 * parameter object and an AbilityListener. Each ability reads its fields from the JSON, hands the
 * work to the IM or page helpers, and answers through onCallback with the same callback id, a
 * success flag and a serialized JSON object whose status is 0 on success or -1 on failure. Several
 * abilities reply from inside a helper callback, so the reply is sent whenever that helper invokes
 * it. Successfully opening a chat or the MCM page ends with exitApp, and in each case only after
 * the reply has been sent.
 */
package com.welmerex.mobileark.localability;

import android.os.Handler;
import android.os.Message;

import com.welmerex.gaea.export.ExMobiEngine;
import com.welmerex.im.imbase.ImCoreHelperManger;
import com.welmerex.im.imgroup.CreatGroupListener;
import com.welmerex.im.iminfo.GoMessageChatActivityInfo;
import com.welmerex.mobileark.localability.commonability.CommonAbilityCallBack;
import com.welmerex.mobileark.localability.commonability.IMAbilities;
import com.welmerex.mobileark.localability.commonability.OpenPagesAbilities;
import com.welmerex.mobileark.localability.commonability.ResultHolder;
import com.welmerex.mobileark.model.Global;
import com.welmerex.util.YuntxImUtil;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 本地原生能力实现。
 * Important!!
 *    这里的命名，都需要与JS侧建立的名字空间相同，否则JS无法调用原生能力。
 */
public class ExmobiBridgeAbilities{
	
	/**
	 * Receives an ability's outcome: callbackId is the value the ability was called with, and
	 * message is the JSON result as a string.
	 */
	public interface AbilityListener{
		void onCallback(int callbackId, boolean success, String message);
	}
	
    /**
     * 桥接原生能力 用于测试 jsbridge 是否通
     */
    public static void Test(final int callbackId, JSONObject param, AbilityListener callback){
        JSONObject resultJson = new JSONObject();
        
        try{
            resultJson.put("resultMessage", "result from ARK abilities, success");
            // optString yields an empty string when incomeMessage is absent, so a missing field
            // still produces a reply.
            resultJson.put("incomeMessage", param.optString("incomeMessage"));
            resultJson.put("status", 0);
        }catch(JSONException e){
        	ThrowableExtension.printStackTrace(e);
        }
		// Always reports success, even if a put above failed; the JSON then holds only the fields
		// written before the exception.
		callback.onCallback(callbackId, true, resultJson.toString());
    }

    /**
     * 打开单人聊天界面
     * @param param
     *  param = {
     *      imAccount: (string)对方帐号,
     *      imName: (string)对方姓名
     *  };
     */
    public static void openMessageChat(final int callbackId, final JSONObject param, final AbilityListener callback) {
    	// One result object is shared by the helper callback and the catch path below; each path
    	// fills it and sends it.
    	final JSONObject result = new JSONObject();
		try { 
			// getString throws JSONException when the key is missing or null, and the outer catch
			// turns that into a status -1 reply carrying the exception message.
			String account = param.getString("imAccount");
		    String name = param.getString("imName");
		    boolean isDisturb = YuntxImUtil.IsNoDisturb(account);
			// Unlike openGroupChat, this passes false first, the account in the third slot and an
			// empty last slot; the group version passes true, an empty third slot and the group id
			// last.
			GoMessageChatActivityInfo msgChatInfo = new GoMessageChatActivityInfo(false, "",  
		    		account, name, ""); 
			msgChatInfo.setDisturb(isDisturb);

			IMAbilities.openChat(msgChatInfo, new CommonAbilityCallBack(){

				@Override
				public void onCallBack(ResultHolder holder) {
					try{
						if(holder.success){
							result.put("status", 0);
							callback.onCallback(callbackId, true, result.toString());
							
							// Runs only after the success reply is delivered, so the JS side
							// receives its answer before the app exits.
							exitApp();
						}else{
							result.put("status", -1);
							result.put("errMsg", holder.resultMessage);
							callback.onCallback(callbackId, false,  result.toString());
						}
					}catch(Exception e){
						// A failure while building the reply is only logged, so in that case the
						// JS side never receives a callback.
						ThrowableExtension.printStackTrace(e);
					}
				}
				
			});
		} catch (Exception e) { 
			ThrowableExtension.printStackTrace(e);
			// Only a JSONException raised while building this error reply is swallowed; otherwise
			// the caller always gets a failure callback.
			try {
				result.put("status", -1);
				result.put("errMsg", e.getMessage());
				callback.onCallback(callbackId, false,  result.toString());
			} catch (JSONException e1) {
				ThrowableExtension.printStackTrace(e1);
			} 
		}
    }
    
    /**
     * 打开群聊天界面
     * @param param
     *      param = {
     *          groupId：group的唯一标识,
     *          groupName：Group的名称
     *      }
     */
    public static void openGroupChat(final int callbackId, final JSONObject param, final AbilityListener callback) {
        final JSONObject result = new JSONObject();
        try {
            String groupid = param.getString("groupId");
            String groupname = param.getString("groupName");
            // The no-disturb flag is looked up by group id here, just as openMessageChat looks it
            // up by account.
            boolean isDisturb = YuntxImUtil.IsNoDisturb(groupid);
            GoMessageChatActivityInfo msgChatInfo = new GoMessageChatActivityInfo(true, "",
                    "", groupname, groupid);
            msgChatInfo.setDisturb(isDisturb);
            
			IMAbilities.openChat(msgChatInfo, new CommonAbilityCallBack(){

				@Override
				public void onCallBack(ResultHolder holder) {
					try{
						if(holder.success){
							result.put("status", 0);
							callback.onCallback(callbackId, true, result.toString());	
							
							exitApp();
						}else{
							result.put("status", -1);
							result.put("errMsg", holder.resultMessage);
							callback.onCallback(callbackId, false,  result.toString());
						}
					}catch(Exception e){
						ThrowableExtension.printStackTrace(e);
					}
					
				}
				
			});

        } catch (Exception e) {
        	ThrowableExtension.printStackTrace(e);
			try {
				result.put("status", -1);
				result.put("errMsg", e.getMessage());
				callback.onCallback(callbackId, false,  result.toString());
			} catch (JSONException e1) {
				ThrowableExtension.printStackTrace(e1);
			}
        }
    } 
    
    /**
     * 邀请成员加入群
     * @param param
     *      param = {
     *          groupId：string,群Id
     *          groupMembers:[
     *              string
     *          ]
     *      }
     */
    public static void inviteJoinGroupChat(final int callbackId, JSONObject param, final AbilityListener callback) {
        final JSONObject result = new JSONObject();
        try {
            String groupId = param.getString("groupId");
            JSONArray groupMembers = param.getJSONArray("groupMembers");
            // Copies the member ids in order; an element that cannot be read as a string aborts
            // the whole call into the outer catch.
            String[] members = new String[groupMembers.length()];
            for (int i = 0; i < groupMembers.length(); i++) {
            	members[i] = groupMembers.getString(i);
            }

            // The no-argument Handler binds to the calling thread's Looper, so this method needs a
            // thread with a Looper; otherwise the constructor throws and the outer catch reports
            // failure.
            Handler resultHandler = new Handler(){
                @Override
                public void handleMessage(Message msg) {
                    // Only what values 9 and 10012 produce a reply; any other message is ignored
                    // and no callback is sent for it.
                    switch (msg.what) {
                        // 添加成员成功
                        case 9:
                            try {
                                result.put("status", 0);
                            } catch (JSONException e) {
                            	ThrowableExtension.printStackTrace(e);
                            }
                            callback.onCallback(callbackId, true, result.toString());
                            break;
                        // 添加成员失败
                        case 10012:
                            try {
                                result.put("status", -1);
                                result.put("errmsg", "failed");
                            } catch (JSONException e) {
                            	ThrowableExtension.printStackTrace(e);
                            }
                            callback.onCallback(callbackId, false, result.toString());
                            break;
                        default:
                            break;
                    }
                }
            };
            // The same handler is passed for both handler arguments, so every message from
            // addGroupMember goes through the one switch above.
            ImCoreHelperManger.getInstance().addGroupMember(groupId, "", 1,  
                    members, resultHandler, resultHandler);

        } catch (Exception e) {
            // Failure replies in this method use the key errmsg, matching the handler's failure
            // case; the exception itself is not logged here.
            try {
                result.put("status", -1);
                result.put("errmsg", e.getMessage());
            } catch (JSONException e1) {
            	ThrowableExtension.printStackTrace(e1);
            }
            callback.onCallback(callbackId, false, result.toString());
        }
    }
    
    /**
     * 创建群聊
     * @param param
     *      param = {
     *          groupName:(string)群名称,
     *          groupNotice:(string)群公告,
     *          groupMembers:[{name, imAccount}],
     *          toDoParam：string
     *      }
     */
    public static void createGroupChat(final int callbackId, final JSONObject param, final AbilityListener callback) {
        final JSONObject resultMsg = new JSONObject();
        try {
            String groupName = param.getString("groupName");
            String groupNotice = param.getString("groupNotice");
            String toDoParam = param.getString("toDoParam");
            JSONArray groupMembers = param.getJSONArray("groupMembers");
            // Both arrays share the member order, so index i in members and membernames describes
            // the same entry.
            String[] members = new String[groupMembers.length()];
            String[] membernames = new String[groupMembers.length()];
            for (int i = 0; i < groupMembers.length(); i++) {
                try{
                	// An element that is not an object with both keys throws here, and the
                	// fallback reads it as a plain account string; for example ["u1",
                	// {"name":"B","imAccount":"b1"}] gives members ["u1","b1"] and membernames
                	// [null,"B"].
                	JSONObject member = (JSONObject)groupMembers.get(i);
                	members[i] = member.getString("imAccount");
                	membernames[i] = member.getString("name");
                }catch(Exception e){
                	ThrowableExtension.printStackTrace(e);
                	
                	// If this fallback also throws JSONException, it escapes the loop to the outer
                	// catch and the whole call fails.
                	members[i] = groupMembers.getString(i);
                }
            }

            // The reply is sent from CreatGroupListener.doResult, not before this method returns.
            ImCoreHelperManger.getInstance().outCreateGroup(membernames, groupName, groupNotice, toDoParam,
                    members, new CreatGroupListener() {

                        @Override
                        public void doResult(boolean result, String groupid) {
                            try {
                                // The listener's boolean becomes both the status (0 or -1) and the
                                // success flag, with groupId added on success and errMsg on
                                // failure.
                                resultMsg.put("status", result ? 0 : -1);
                                if(result) {
                                    resultMsg.put("groupId", groupid);
                                }else{
                                    resultMsg.put("errMsg", "creat failed");
                                }
                                callback.onCallback(callbackId, result, resultMsg.toString());
                            } catch (JSONException e) {
                            	ThrowableExtension.printStackTrace(e);
                            }
                        }
                    });
        } catch (JSONException e) {
           
        	// Only JSONException is caught, so other exceptions thrown while building the request
        	// or calling outCreateGroup propagate to the bridge caller.
        	ThrowableExtension.printStackTrace(e);
        	
            try {
				resultMsg.put("status", -1);
				resultMsg.put("errMsg", e.getMessage());
			} catch (JSONException e1) {
				ThrowableExtension.printStackTrace(e1);
			}
			
            callback.onCallback(callbackId, false, resultMsg.toString()); 			
        }
    }
    
    /**
     * 打开移动档案柜
     * @param param = {
     *          type: string,
     *          folderid: string
     *      }
     */
    public static void openMCM(final int callbackId, JSONObject param, final AbilityListener callback) {
        final JSONObject resultMsg = new JSONObject();
        
        // A null param is treated like missing keys, since optString also returns an empty string
        // for an absent key.
        String type = (param == null) ? "" : param.optString("type");
        String folderid = (param == null) ? "" : param.optString("folderid");
        
        // A false result is reported as a "not allowed" failure and leaves the app running.
        boolean valid = OpenPagesAbilities.openMCM(type, folderid);
		try {
			if(valid){
				resultMsg.put("status", 0);
			}else{
				resultMsg.put("status", -1);
				resultMsg.put("errMsg", "not allowed");
			}
		} catch (Exception e) {}
		
       // The reply goes out before exitApp so the JS side receives it first.
       callback.onCallback(callbackId, valid, resultMsg.toString());
       
       if(valid){
			//退出app
			exitApp(); 
       }
    }

    /**
     * Ends the app through ExMobiEngine using the context held by the Global singleton; the
     * abilities call it only after a success reply.
     */
    private static void exitApp(){
        ExMobiEngine.exitApp(Global.getInstance().getContext());
    }
}
