/*
 * Wraps the group-management HTTP API. Every public method follows the same path: it builds a
 * request body from the caller's arguments plus the current userId and sec from
 * IMCommService.instance, sends it through iothread_sendApiRequest, and reads the needed fields
 * from the returned ApiResponse. It then posts the callback through runOnUI with the result code,
 * the message and any parsed values. The create, prop and owner calls pack extra group data into a
 * "prop" string, which getGroupInfo unpacks again. The shared Gson instance is only used to turn
 * single values into escaped JSON literals.
 */
package com.welmerex.imsdk.network.impl;

import android.text.TextUtils;

import com.welmerex.im.iminfo.YuntxGroupInfo;
import com.welmerex.imsdk.network.IMCommCallbacks;
import com.welmerex.imsdk.network.IMCommService;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

public class GroupApiImpl {
	private static Gson gson = new GsonBuilder().disableHtmlEscaping().disableInnerClassSerialization()	.create();
	
	// 创建群
	public void createGroup(boolean isEmptyName, String name, int[] members,int groupType, String groupDeclare, String groupTodo,
			final IMCommCallbacks.CreateGroupCallback callback) {
		// Keys are written without quotes, while string values go through gson.toJson so that
		// quotes and backslashes in user text are escaped.
		StringBuilder reqBody = new StringBuilder(256);
		reqBody.append("{userId:").append(IMCommService.instance.getUserId());
		reqBody.append(",sec:").append(IMCommService.instance.getUserSec());
		reqBody.append(",name:").append(gson.toJson(name));
		reqBody.append(",members:[").append(IMUtil.serializeIntArray(members)).append("]");

		// The group's notice, param, type and rename flag are built as a separate JSON object text
		// that is later sent as one string.
		StringBuilder prop = new StringBuilder(256);
        prop.append("{notice:").append(gson.toJson(groupDeclare));
        prop.append(",param:").append(gson.toJson(groupTodo));
        // The type is appended as a string, so groupType 2 is written as type:"2"; getGroupInfo
        // reads it back with getAsString.
        prop.append(",type:").append(gson.toJson(groupType+""));
        prop.append(",rename:").append(gson.toJson((isEmptyName ? YuntxGroupInfo.RENAME_UNDO : YuntxGroupInfo.RENAME_DO)+""));
        prop.append("}");
		// Encoding prop with gson.toJson turns the object text into a quoted, escaped string, so
		// the server receives prop as a string value, not a nested object.
		reqBody.append(",prop:").append(gson.toJson(prop.toString()));
		reqBody.append("}");

		// The response is used straight after this call, before the callback is posted.
		final ApiResponse rsp = IMCommService.instance.iothread_sendApiRequest(
				"/group/CreateGroup", reqBody.toString());
		
		// 解析rsp
		long groupId=0;
		if (rsp.rspJson!=null){
			// The groupId is read whenever a JSON body came back, whatever the result code;
			// otherwise it stays 0.
			groupId = rsp.rspJson.get("groupId").getAsLong();
		}

		if (callback != null) {
			// The anonymous Runnable can only capture final locals, so the parsed id is copied
			// here.
			final long rGroupId = groupId;
			IMCommService.instance.runOnUI(new Runnable() {
				@Override
				public void run() {
					callback.onResult(rsp.result, rsp.msg, rGroupId);
				}
			});
		}
	}

	// 删除群
	public void deleteGroup(long groupId,
			final IMCommCallbacks.DeleteGroupCallback callback) {
		StringBuilder reqBody = new StringBuilder(256);
		reqBody.append("{userId:").append(IMCommService.instance.getUserId());
		reqBody.append(",sec:").append(IMCommService.instance.getUserSec());
		reqBody.append(",groupId:").append(groupId);
		reqBody.append("}");

		final ApiResponse rsp = IMCommService.instance.iothread_sendApiRequest(
				"/group/DeleteGroup", reqBody.toString());

		if (callback != null) {
			IMCommService.instance.runOnUI(new Runnable() {
				@Override
				public void run() {
					callback.onResult(rsp.result, rsp.msg);
				}
			});
		}
	}

	// 设置群名
	public void setGroupProp(long groupId, String name, String prop,
			final IMCommCallbacks.SetGroupNameCallback callback) {
		StringBuilder reqBody = new StringBuilder(256);
		reqBody.append("{userId:").append(IMCommService.instance.getUserId());
		reqBody.append(",sec:").append(IMCommService.instance.getUserSec());
		reqBody.append(",groupId:").append(groupId);
        reqBody.append(",name:").append(gson.toJson(name));
		// The prop text is sent as an encoded string, the same form that createGroup produces.
		reqBody.append(",prop:").append(gson.toJson(prop.toString()));
		reqBody.append("}");

		final ApiResponse rsp = IMCommService.instance.iothread_sendApiRequest(
				"/group/SetGroupName", reqBody.toString());

		if (callback != null) {
			IMCommService.instance.runOnUI(new Runnable() {
				@Override
				public void run() {
					callback.onResult(rsp.result, rsp.msg);
				}
			});
		}
	}
	
	// 设置群主
	public void setGroupOwner(long groupId, String name,String owener,String prop,
			final IMCommCallbacks.SetGroupNameCallback callback) {
		StringBuilder reqBody = new StringBuilder(256);
		reqBody.append("{userId:").append(IMCommService.instance.getUserId());
		reqBody.append(",sec:").append(IMCommService.instance.getUserSec());
		reqBody.append(",groupId:").append(groupId);
        reqBody.append(",name:").append(gson.toJson(name));
		// Posts to the same /group/SetGroupName endpoint as setGroupProp, adding the new owner as
		// the creator field.
		reqBody.append(",creator:").append(gson.toJson(owener));
		reqBody.append(",prop:").append(gson.toJson(prop.toString()));
		reqBody.append("}");

		final ApiResponse rsp = IMCommService.instance.iothread_sendApiRequest(
				"/group/SetGroupName", reqBody.toString());

		if (callback != null) {
			IMCommService.instance.runOnUI(new Runnable() {
				@Override
				public void run() {
					callback.onResult(rsp.result, rsp.msg);
				}
			});
		}
	}

	// 增加群成员
	public void addGroupMember(long groupId, int[] members,
			final IMCommCallbacks.AddGroupMemberCallback callback) {
		StringBuilder reqBody = new StringBuilder(256);
		reqBody.append("{userId:").append(IMCommService.instance.getUserId());
		reqBody.append(",sec:").append(IMCommService.instance.getUserSec());
		reqBody.append(",groupId:").append(groupId);
		reqBody.append(",members:[")
				.append(IMUtil.serializeIntArray(members)).append("]");
		reqBody.append("}");

		final ApiResponse rsp = IMCommService.instance.iothread_sendApiRequest(
				"/group/AddGroupMember", reqBody.toString());
		
		if (callback != null) {
			IMCommService.instance.runOnUI(new Runnable() {
				@Override
				public void run() {
					callback.onResult(rsp.result, rsp.msg);
				}
			});
		}
	}

	// 删除群成员
	public void removeGroupMember(long groupId, int[] members,
			final IMCommCallbacks.RemoveGroupMemberCallback callback) {
		StringBuilder reqBody = new StringBuilder(256);
		reqBody.append("{userId:").append(IMCommService.instance.getUserId());
		reqBody.append(",sec:").append(IMCommService.instance.getUserSec());
		reqBody.append(",groupId:").append(groupId);
		reqBody.append(",members:[")
				.append(IMUtil.serializeIntArray(members)).append("]");
		reqBody.append("}");
		
		final ApiResponse rsp = IMCommService.instance.iothread_sendApiRequest(
				"/group/RemoveGroupMember", reqBody.toString());
		
		if (callback != null) {
			IMCommService.instance.runOnUI(new Runnable() {
				@Override
				public void run() {
					callback.onResult(rsp.result, rsp.msg);
				}
			});
		}
	}

	// 设置群屏蔽动作
	public void setGroupBlockStatus(long groupId, int block_status,
			final IMCommCallbacks.SetGroupBlockStatusCallback callback) {
		StringBuilder reqBody = new StringBuilder(256);
		reqBody.append("{userId:").append(IMCommService.instance.getUserId());
		reqBody.append(",sec:").append(IMCommService.instance.getUserSec());
		reqBody.append(",groupId:").append(groupId);
		// The status is sent as a raw integer.
		reqBody.append(",block_status:").append(block_status);
		reqBody.append("}");
		
		final ApiResponse rsp = IMCommService.instance.iothread_sendApiRequest(
				"/group/SetGroupBlockStatus", reqBody.toString());
		
		if (callback != null) {
			IMCommService.instance.runOnUI(new Runnable() {
				@Override
				public void run() {
					callback.onResult(rsp.result, rsp.msg);
				}
			});
		}
	}

	// 获取群信息
	public void getGroupInfo(long groupId,
			final IMCommCallbacks.GetGroupInfoCallback callback) {
		StringBuilder reqBody = new StringBuilder(256);
		reqBody.append("{userId:").append(IMCommService.instance.getUserId());
		reqBody.append(",sec:").append(IMCommService.instance.getUserSec());
		reqBody.append(",groupId:").append(groupId);
		reqBody.append("}");
		
		final ApiResponse rsp = IMCommService.instance.iothread_sendApiRequest(
				"/group/GetGroupInfo", reqBody.toString());
		
		// 解析rsp
		final IMCommCallbacks.GroupInfo info = new IMCommCallbacks.GroupInfo();
		// Fields are filled only on result 200 with a JSON body; on any other outcome the callback
		// still receives an empty GroupInfo.
		if (rsp.result == 200 && rsp.rspJson != null) {
			info.groupId = groupId;
			info.name = rsp.rspJson.get("name").getAsString();
			
			// 解析群信息
			String groupNotice = rsp.rspJson.get("prop").getAsString();
			if(!TextUtils.isEmpty(groupNotice)){
				// A prop string that is not a JSON object is logged and skipped, so the members,
				// creator and lastupdate fields below are still read.
				try {
					JsonElement jelement = new JsonParser().parse(groupNotice);
					JsonObject jobject = jelement.getAsJsonObject();
					if(jobject.get("type")!=null){
					    info.type = jobject.get("type").getAsString();
					}
					// A missing or empty type falls back to "0".
					if(TextUtils.isEmpty(info.type)){
					    info.type="0";
				    }
					if(jobject.get("notice")!=null){
					    info.notice = jobject.get("notice").getAsString();
					}
					if(jobject.get("param")!=null){
					    info.todo = jobject.get("param").getAsString();
					}
					if(jobject.get("rename")!=null){
                        info.rename = jobject.get("rename").getAsInt();
                    }
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			
			// The member ids come back as a JSON array and are converted to int[] here.
			JsonArray array = rsp.rspJson.get("members").getAsJsonArray();
			info.members = IMUtil.getIntArray(array);
			
			array = rsp.rspJson.get("block_status").getAsJsonArray();
			if(array!=null)
			   info.block_status = IMUtil.getIntArray(array);
			
			info.creator = rsp.rspJson.get("creator").getAsInt();
			info.lastupdate = rsp.rspJson.get("lastupdate").getAsInt();
		}

		if (callback != null) {
			IMCommService.instance.runOnUI(new Runnable() {
				@Override
				public void run() {
					callback.onResult(rsp.result, rsp.msg, info);
				}
			});
		}
	}

	// 检查某个群ID是否已存在
	public void groupExists(long groupId,
			final IMCommCallbacks.GroupExistsCallback callback) {
		StringBuilder reqBody = new StringBuilder(256);
		reqBody.append("{userId:").append(IMCommService.instance.getUserId());
		reqBody.append(",sec:").append(IMCommService.instance.getUserSec());
		reqBody.append(",groupId:").append(groupId);
		reqBody.append("}");
		
		final ApiResponse rsp = IMCommService.instance.iothread_sendApiRequest(
				"/group/GroupExists", reqBody.toString());
		
		// 解析rsp
		boolean exists = false;
		// Only an exists value of 1 counts as true. Any other number, a non-200 result or a
		// missing body gives false.
		if (rsp.result == 200 && rsp.rspJson != null) {
			exists = (rsp.rspJson.get("exists").getAsInt() == 1);
		}

		if (callback != null) {
			final boolean rExists = exists;
			IMCommService.instance.runOnUI(new Runnable() {
				@Override
				public void run() {
					callback.onResult(rsp.result, rsp.msg,rExists);
				}
			});
		}
	}

	// 获取该用户加入到所有群列表
	public void getGroups(final IMCommCallbacks.GetGroupsCallback callback) {
		StringBuilder reqBody = new StringBuilder(256);
		reqBody.append("{userId:").append(IMCommService.instance.getUserId());
		reqBody.append(",sec:").append(IMCommService.instance.getUserSec());
		reqBody.append("}");
		
		final ApiResponse rsp = IMCommService.instance.iothread_sendApiRequest(
				"/group/GetGroups", reqBody.toString());
		
		// 解析rsp
		long groups[] = new long[0];
		long lastupdates[]=new long[0];
		if (rsp.result == 200 && rsp.rspJson != null) {
			JsonArray array = rsp.rspJson.get("groups").getAsJsonArray();
			groups = IMUtil.getLongArray(array);
			lastupdates = IMUtil.getLongArray(rsp.rspJson.get("lastupdates").getAsJsonArray());
		}

		if (callback != null) {
			final long rGroups[] = groups;
			final long [] rLastupdates=lastupdates;
			IMCommService.instance.runOnUI(new Runnable() {
				@Override
				public void run() {
					callback.onResult(rsp.result, rsp.msg,rGroups,rLastupdates);
				}
			});
		}
	}
}
