/*
 * Exposes contact and organization data and the contact screens as static calls that return or
 * deliver a ResultHolder with success, resultMessage and mapReturnValue. Most calls first require
 * ContactFrameworkManager's login status to be STATUS_OK and otherwise report "contact login
 * error". GlobalConfig.mdatatypeisonline picks the data path. In online mode, requests go through
 * ContactFrameworkManager with an Android Handler and an account@ecid identity, and results are
 * reported from handleMessage. In offline mode, local data is read and the listener is called
 * before the method returns. Results are flattened into lists of org.json JSONObjects with short
 * keys such as id, name and loginId.
 */
package com.welmerex.mobileark.localability.commonability;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.welmerex.im.imbase.ImCoreHelperManger;
import com.welmerex.mobileark.menu.MenuUtil;
import com.welmerex.mobileark.model.Global;
import com.welmerex.mobileark.ui.activity.ContactsHomeActivity;
import com.welmerex.mobileark.ui.activity.PersonalInfoActivity;
import com.welmerex.mobileark.ui.activity.StartGroupChatActivity;
import com.welmerex.mobileark.ui.widget.ContactFrameworkManager;
import com.welmerex.mos.contact.config.GlobalConfig;
import com.welmerex.mos.contact.model.EnterDetailInfo;
import com.welmerex.mos.contact.model.IMGroupMemberInfo;
import com.welmerex.mos.contact.response.GetFieldattrsResponse;
import com.welmerex.mos.contact.response.GetGroupResponse;
import com.welmerex.mos.contact.response.GetOnlineGroupOrMemberResponse;
import com.welmerex.mos.contact.response.GetOrgCustomFieldsResponse;
import com.welmerex.mos.connect.Constants;
import com.welmerex.util.ActivityManager;
import com.welmerex.util.IMUtil;
import com.welmerex.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds no state of its own. All shared state comes from GlobalConfig, Global and the
 * ContactFrameworkManager singleton.
 */
public class ContactAbilities {
	
	/**
	 * Starts PersonalInfoActivity on the activity that ActivityManager reports as current, passing
	 * an EnterDetailInfo that carries only the member id. Success means the screen was started,
	 * not that the member exists.
	 */
	public static ResultHolder openMemberDetailUI(String memberId) {

		ResultHolder resultHolder = new ResultHolder();

		ContactFrameworkManager contactFrameworkManager = ContactFrameworkManager.getContactInstance();
		if(contactFrameworkManager.getLoginstatus() == ContactFrameworkManager.STATUS_OK){
			EnterDetailInfo info = new EnterDetailInfo();
			info.mID = memberId;
			PersonalInfoActivity.actionStart(ActivityManager.getScreenManager().currentActivity(), info);
			resultHolder.success = true;
		} else {
			resultHolder.success = false;
			resultHolder.resultMessage = "contact login error";
		}

		return resultHolder;
	}
	
	/**
	 * Opens ContactsHomeActivity from the current activity with a second argument of 0. Success is
	 * reported synchronously as soon as the start call returns.
	 */
	public static ResultHolder openContactUI() {

		ResultHolder resultHolder = new ResultHolder();

		ContactFrameworkManager contactFrameworkManager = ContactFrameworkManager.getContactInstance();
		if (contactFrameworkManager.getLoginstatus() == ContactFrameworkManager.STATUS_OK) {
			ContactsHomeActivity.actionStart(ActivityManager.getScreenManager().currentActivity(), 0);
			resultHolder.success = true;
		} else {
			resultHolder.success = false;
			resultHolder.resultMessage = "contact login error";
		}

		return resultHolder;
	}
	
	/**
	 * Starts StartGroupChatActivity for a result with request code 1001 and the extra
	 * type=circleMember. The picked members therefore come back through the current activity's
	 * onActivityResult, not through this ResultHolder.
	 */
	public static ResultHolder selectMembersFromContact(int maxCount) {
		
		ResultHolder resultHolder = new ResultHolder();
		
		ContactFrameworkManager contactFrameworkManager = ContactFrameworkManager.getContactInstance();
		if(contactFrameworkManager.getLoginstatus() == ContactFrameworkManager.STATUS_OK){
			Activity activity = ActivityManager.getScreenManager().currentActivity();
			Intent intent = new Intent(activity, StartGroupChatActivity.class);
            intent.putExtra("type", "circleMember");
            activity.startActivityForResult(intent, 1001);
			resultHolder.success = true;
		} else {
			resultHolder.success = false;
			resultHolder.resultMessage = "contact login error";
		}
		
		return resultHolder;
	}
	
	/**
	 * Reads GlobalConfig.groupfullid without any contact login check. Only null counts as failure,
	 * so an empty string is returned as a successful value.
	 */
	public static ResultHolder getUserGroupFullId() {
		ResultHolder resultHolder = new ResultHolder();
		
		if (GlobalConfig.groupfullid != null) {
			resultHolder.success = true;
			resultHolder.resultMessage = GlobalConfig.groupfullid;
		} else {
			resultHolder.success = false;
			resultHolder.resultMessage = "MOS UNINIT";
		}
		
		return resultHolder;
	}
	
	/**
	 * The org name goes into resultMessage, the same slot used for the error text, so callers must
	 * check success before reading it.
	 */
	public static ResultHolder getOrgName() {

		ResultHolder resultHolder = new ResultHolder();

		ContactFrameworkManager contactFrameworkManager = ContactFrameworkManager.getContactInstance();
		if(contactFrameworkManager.getLoginstatus() == ContactFrameworkManager.STATUS_OK){
			resultHolder.resultMessage = contactFrameworkManager.getOrgName();
			resultHolder.success = true;
		} else {
			resultHolder.resultMessage = "contact login error";
			resultHolder.success = false;
		}
		
		return resultHolder;
	}
	
	/**
	 * Lists the direct child groups of orgId as {id, name} objects under the key orgGroups. In
	 * online mode the listener fires later from the handler; in offline mode it fires before this
	 * method returns.
	 */
	public static void getOrgGroups(String orgId, final CommonAbilityCallBack listener) {
		final ResultHolder resultHolder = new ResultHolder();
		final List<Object> orgGroups = new ArrayList<Object>();
		
		ContactFrameworkManager contactFrameworkManager = ContactFrameworkManager.getContactInstance();
		if (contactFrameworkManager.getLoginstatus() == ContactFrameworkManager.STATUS_OK) {
			if (GlobalConfig.mdatatypeisonline) {

				// The request identity is the account and the enterprise id joined by @; for
				// example, account u01 and ecid e9 give u01@e9. orgId is passed along with two
				// zeros whose meaning is set by getOnlineGroupOrMember.
				contactFrameworkManager.getOnlineGroupOrMember(new Handler() {
					@Override
					public void handleMessage(Message msg) {
						// Only ONLINE_GET_OK builds a result; any other what value returns without
						// calling the listener. The case block falls through into default, which
						// only breaks.
						switch (msg.what) {
						case Constants.ONLINE_GET_OK: {
							List<GetOnlineGroupOrMemberResponse.GroupOrMemberData> groupData = (List<GetOnlineGroupOrMemberResponse.GroupOrMemberData>) msg.obj;
							
							// type "1" entries are groups
							for (GetOnlineGroupOrMemberResponse.GroupOrMemberData data : groupData) {
								if("1".equals(data.type)){
									// An org.json put with a null value removes the key, so a
									// group without a displayname yields an object with only id. A
									// JSONException leaves the object with the keys set so far,
									// and it is still added.
									JSONObject jsonObject = new JSONObject();
									try {
										jsonObject.put("id", data.contactid);
										jsonObject.put("name", data.displayname);
									} catch (JSONException e) {
									}
									orgGroups.add(jsonObject);
								}
							}
							
							// mapReturnValue holds the plain List of JSONObjects, not a JSONArray.
							resultHolder.mapReturnValue.put("orgGroups", orgGroups);
							resultHolder.success = true;
							listener.onCallBack(resultHolder);
						}
						default:
							break;
						}
					}
				}, Global.getInstance().getPersonInfo().getAccount() + "@" + Global.getInstance().getSettinfo().getEcid(),orgId, 0, 0);

			} else {
				
                // Offline, child groups are read straight from the local contact data. group_id
                // and mName fill the same id and name keys as the online contactid and
                // displayname.
                ArrayList<GetGroupResponse.GroupData> groupData = contactFrameworkManager
                        .getChildGroupsByGroupID(orgId);

                for (GetGroupResponse.GroupData data : groupData) {
                	JSONObject jsonObject = new JSONObject();
					try {
						jsonObject.put("id", data.group_id);
						jsonObject.put("name", data.mName);
					} catch (Exception e) {
					}
					
					orgGroups.add(jsonObject);
                }
                
                resultHolder.mapReturnValue.put("orgGroups", orgGroups);
    			resultHolder.success = true;
    			listener.onCallBack(resultHolder);
			}
		} else {
			resultHolder.resultMessage = "contact login error";
			resultHolder.success = false;
			listener.onCallBack(resultHolder);
		}
	}
	
	/**
	 * Follows the same flow as getOrgGroups but keeps only type 2 entries and adds loginId from
	 * username. The result is {id, loginId, name} objects under orgMembers.
	 */
	public static void getOrgMembers(String orgId, final CommonAbilityCallBack listener) {
		final ResultHolder resultHolder = new ResultHolder();
		final List<Object> orgMembers = new ArrayList<Object>();
		
		ContactFrameworkManager contactFrameworkManager = ContactFrameworkManager.getContactInstance();
		if (contactFrameworkManager.getLoginstatus() == ContactFrameworkManager.STATUS_OK) {
			if(GlobalConfig.mdatatypeisonline){

				contactFrameworkManager
						.getOnlineGroupOrMember(new Handler() {
							@Override
							public void handleMessage(Message msg) {
								switch (msg.what) {
								case Constants.ONLINE_GET_OK: {
									List<GetOnlineGroupOrMemberResponse.GroupOrMemberData> groupData = (List<GetOnlineGroupOrMemberResponse.GroupOrMemberData>) msg.obj;
									
									// type "2" entries are members
									for (GetOnlineGroupOrMemberResponse.GroupOrMemberData data : groupData) {
										if("2".equals(data.type)){
											JSONObject jsonObject = new JSONObject();
											try {
												jsonObject.put("id", data.contactid);
												jsonObject.put("loginId", data.username);
												jsonObject.put("name", data.displayname);
											} catch (JSONException e) {
											}
											orgMembers.add(jsonObject);
										}
									}
									
									resultHolder.mapReturnValue.put("orgMembers", orgMembers);
									resultHolder.success = true;
									listener.onCallBack(resultHolder);
								}
								default:
									break;
								}
							}
						}, Global.getInstance().getPersonInfo().getAccount() + "@"
								+ Global.getInstance().getSettinfo().getEcid(),
								orgId, 0, 0);
			}else{
				// Offline members come from getChildMembersByGroupID. mID, username and mName fill
				// the same three keys that contactid, username and displayname fill online.
				ArrayList<EnterDetailInfo> infos = contactFrameworkManager.getChildMembersByGroupID(orgId);
                
                for (EnterDetailInfo info : infos) {
                	JSONObject jsonObject = new JSONObject();
					try {
						jsonObject.put("id", info.mID);
						jsonObject.put("loginId", info.username);
						jsonObject.put("name", info.mName);
					} catch (Exception e) {
					}
					orgMembers.add(jsonObject);
                }
                
                resultHolder.mapReturnValue.put("orgMembers", orgMembers);
                resultHolder.success = true;
    			listener.onCallBack(resultHolder);
			}
		} else {
			resultHolder.resultMessage = "contact login error";
			resultHolder.success = false;
			listener.onCallBack(resultHolder);
		}
	}
	
	/**
	 * Combines getOrgGroups and getOrgMembers. Online, one response is split by type into the two
	 * lists; offline, two local lookups fill them in turn. On success both keys are set even when
	 * a list is empty, and a single callback carries both.
	 */
	public static void getOrgGroupsAndMembers(String orgId, final CommonAbilityCallBack listener) {
		final ResultHolder resultHolder = new ResultHolder();
		final List<Object> orgGroups = new ArrayList<Object>(); 
		final List<Object> orgMembers = new ArrayList<Object>();
		
		ContactFrameworkManager contactFrameworkManager = ContactFrameworkManager.getContactInstance();
		if (contactFrameworkManager.getLoginstatus() == ContactFrameworkManager.STATUS_OK) {
			if (GlobalConfig.mdatatypeisonline) {
				contactFrameworkManager.getOnlineGroupOrMember(new Handler() {
					@Override
					public void handleMessage(Message msg) {
						switch (msg.what) {
						case Constants.ONLINE_GET_OK: {
							List<GetOnlineGroupOrMemberResponse.GroupOrMemberData> groupData = (List<GetOnlineGroupOrMemberResponse.GroupOrMemberData>) msg.obj;
							
							// Entries whose type is neither 1 nor 2 are left out of both lists.
							for (GetOnlineGroupOrMemberResponse.GroupOrMemberData data : groupData) {
								if("1".equals(data.type)){
									JSONObject jsonObject = new JSONObject();
									try {
										jsonObject.put("id", data.contactid);
										jsonObject.put("name", data.displayname);
									} catch (JSONException e) {
									}
									orgGroups.add(jsonObject);
								} else if("2".equals(data.type)){
									JSONObject jsonObject = new JSONObject();
									try {
										jsonObject.put("id", data.contactid);
										jsonObject.put("loginId", data.username);
										jsonObject.put("name", data.displayname);
									} catch (JSONException e) {
									}
									orgMembers.add(jsonObject);
								}
							}
							
							resultHolder.mapReturnValue.put("orgGroups", orgGroups);
							resultHolder.mapReturnValue.put("orgMembers", orgMembers);
							resultHolder.success = true;
							listener.onCallBack(resultHolder);
						}
						default:
							break;
						}
					}
				}, Global.getInstance().getPersonInfo().getAccount() + "@" + Global.getInstance().getSettinfo().getEcid(),orgId, 0, 0);
			} else {
				
                ArrayList<GetGroupResponse.GroupData> groupData = contactFrameworkManager
                        .getChildGroupsByGroupID(orgId);

                for (GetGroupResponse.GroupData data : groupData) {
                	JSONObject jsonObject = new JSONObject();
					try {
						jsonObject.put("id", data.group_id);
						jsonObject.put("name", data.mName);
					} catch (Exception e) {
					}
					orgGroups.add(jsonObject);
                }
                
                // Members are read after groups using the same orgId, so both lists describe the
                // same parent.
                ArrayList<EnterDetailInfo> infos = contactFrameworkManager.getChildMembersByGroupID(orgId);
                
                for (EnterDetailInfo info : infos) {
                	JSONObject jsonObject = new JSONObject();
					try {
						jsonObject.put("id", info.mID);
						jsonObject.put("loginId", info.username);
						jsonObject.put("name", info.mName);
					} catch (Exception e) {
					}
					orgMembers.add(jsonObject);
                }
				
				resultHolder.mapReturnValue.put("orgGroups", orgGroups);
				resultHolder.mapReturnValue.put("orgMembers", orgMembers);
				resultHolder.success = true;
				listener.onCallBack(resultHolder);
			}
		} else {
			resultHolder.resultMessage = "contact login error";
			resultHolder.success = false;
			listener.onCallBack(resultHolder);
		}
	}
	
	/**
	 * Searches members and returns {id, loginId, name, departmentId, departmentName, imAccount,
	 * phone} objects under orgMembers. Online, searchKey, fieldcode, valueStr and the paging
	 * values all go to getOnlineSearch. Offline, only searchKey and the paging values are used, so
	 * fieldcode and valueStr have no effect there.
	 */
	public static void searchOrgMembers(String searchKey,String fieldcode, String valueStr, final int pageSize, final int curentPage, final CommonAbilityCallBack listener) {
		final ResultHolder resultHolder = new ResultHolder();
		final List<Object> orgMembers = new ArrayList<Object>();
		
		ContactFrameworkManager contactFrameworkManager = ContactFrameworkManager.getContactInstance();
		if (contactFrameworkManager.getLoginstatus() == ContactFrameworkManager.STATUS_OK) {
			if (GlobalConfig.mdatatypeisonline) {

				contactFrameworkManager.getOnlineSearch(new Handler() {

					@Override
					public void handleMessage(Message msg) {
						switch (msg.what) {
						// Only the success and error codes are handled. ONLINE_SEARCH_ERROR
						// reports a fixed message and then falls through to default, which only
						// breaks.
						case Constants.ONLINE_SEARCH_OK:
							List<EnterDetailInfo> infos = (List<EnterDetailInfo>) msg.obj;
							for (EnterDetailInfo info : infos) {
								JSONArray phones = new JSONArray();
								// Walks the field definitions from the last index down, so
								// fsl.remove(i) does not shift entries not yet visited. Phone-type
								// fields whose value on this member is empty or the text "null"
								// are removed, and the rest are appended in reverse definition
								// order. For example, fields a then b with values x and y give
								// phone ["y","x"].
								ArrayList<GetFieldattrsResponse.FieldattrsData> fsl = ContactFrameworkManager.getContactInstance().getAllFieldattrs();
								// collect values of phone-type fields (attr "1" or "2")
								for (int i = fsl.size() - 1;fsl != null && i >= 0; i--) {
									GetFieldattrsResponse.FieldattrsData fd = fsl.get(i);
									if("1".equals(fd.fieldattr)||"2".equals(fd.fieldattr)){
										String value = getinfovalue(info,fd.fieldcode);
										if(TextUtils.isEmpty(value)||"null".equals(value)){
											fsl.remove(i);
										}else{
											phones.put(value);
										}
									}
								}
								
								JSONObject jsonObject = new JSONObject();
								try {
									jsonObject.put("id", info.mID);
									jsonObject.put("loginId", info.username);
									jsonObject.put("name", info.mName);
									jsonObject.put("departmentId", info.mGroupID);
									// Each backslash in the department path becomes a pipe,
									// because the regex literal matches one backslash; A\B\C
									// becomes A|B|C. The online branch reads full_name here, while
									// the offline branch reads mDepartment.
									jsonObject.put("departmentName", info.full_name.replaceAll("\\\\", "|"));
									jsonObject.put("imAccount", info.im_account);
									jsonObject.put("phone", phones);
								} catch (JSONException e) {
									
								}
								orgMembers.add(jsonObject);
							}
							
							resultHolder.mapReturnValue.put("orgMembers", orgMembers);
							resultHolder.success = true;
							listener.onCallBack(resultHolder);

							break;
						case Constants.ONLINE_SEARCH_ERROR:
						{
							resultHolder.resultMessage = "online search error";
							resultHolder.success = false;
							listener.onCallBack(resultHolder);
						}
						default:
							break;
						}
					}
				}, Global.getInstance().getPersonInfo().getAccount() + "@" + Global.getInstance().getSettinfo().getEcid(),
				pageSize, curentPage, searchKey, fieldcode, valueStr);
				
			} else {
				// The local keyword search takes pageSize and curentPage plus a fixed fourth
				// argument of 20 whose meaning lies in getSomeMemberByKeyWord.
				ArrayList<EnterDetailInfo> infos = contactFrameworkManager
						.getSomeMemberByKeyWord(searchKey,pageSize, curentPage,
								20);

				for (EnterDetailInfo info : infos) {
					JSONArray phones = new JSONArray();
					ArrayList<GetFieldattrsResponse.FieldattrsData> fsl = ContactFrameworkManager.getContactInstance().getAllFieldattrs();
					for (int i = fsl.size() - 1;fsl != null && i >= 0; i--) {
						GetFieldattrsResponse.FieldattrsData fd = fsl.get(i);
						if("1".equals(fd.fieldattr)||"2".equals(fd.fieldattr)){
							String value = getinfovalue(info,fd.fieldcode);
							if(TextUtils.isEmpty(value)||"null".equals(value)){
								fsl.remove(i);
							}else{
								phones.put(value);
							}
						}
					}
					
					JSONObject jsonObject = new JSONObject();
					try {
						jsonObject.put("id", info.mID);
						jsonObject.put("loginId", info.username);
						jsonObject.put("name", info.mName);
						jsonObject.put("departmentId", info.mGroupID);
						// The same backslash-to-pipe rewrite is applied to mDepartment, so both
						// branches return department paths in one format.
						jsonObject.put("departmentName", info.mDepartment.replaceAll("\\\\", "|"));
						jsonObject.put("imAccount", info.im_account);
						jsonObject.put("phone", phones);
					} catch (Exception e) {
						
					}
					orgMembers.add(jsonObject);
				}
				
				resultHolder.mapReturnValue.put("orgMembers", orgMembers);
	            resultHolder.success = true;
				listener.onCallBack(resultHolder);
			}
		} else {
			resultHolder.resultMessage = "contact login error";
			resultHolder.success = false;
			listener.onCallBack(resultHolder);
		}
	}
	
	/**
	 * Looks up one custom field value by fieldcode in the member's valueMap. A null member or null
	 * map yields null, which the search loops treat like an empty value.
	 */
	private static String getinfovalue(EnterDetailInfo myDetail,String fieldcode){
		if(myDetail == null || myDetail.valueMap == null)
			return null;
		return myDetail.valueMap.get(fieldcode);		
	}
	
	/**
	 * Collects a member's phones with the mobile first, then mPhones in order; for example,
	 * mMobile m1 and mPhones [p1, p2] give [m1, p1, p2]. Online, display_name and imAccount are
	 * also returned and loginId is passed to getOnlineMember. Offline, only phones is set and
	 * loginId is not used.
	 */
	public static void getMemberDetails(String memberId,String loginId,final CommonAbilityCallBack listener){
		final ResultHolder resultHolder = new ResultHolder();
		final List<Object> memberDetail = new ArrayList<Object>();
		
		ContactFrameworkManager contactFrameworkManager = ContactFrameworkManager.getContactInstance();
		if(contactFrameworkManager.getLoginstatus() == ContactFrameworkManager.STATUS_OK){
			if(GlobalConfig.mdatatypeisonline){
				contactFrameworkManager.getOnlineMember(new Handler() {
					
					@Override
					public void handleMessage(Message msg) {
						switch (msg.what) {
						case Constants.ONLINEVIEW_GET_OK:
							
							EnterDetailInfo info = (EnterDetailInfo)msg.obj;
							// A successful reply with a null payload is still reported as a
							// failure. Each of the two handled codes therefore ends in exactly one
							// callback.
							if(info == null){
								resultHolder.resultMessage = "get online details error";
								resultHolder.success = false;
								listener.onCallBack(resultHolder);
								break;
							}
							
							List<Object> phones = new ArrayList<Object>();
							String mainMobile = info.mMobile;
							if (StringUtil.isNotEmpty(mainMobile)) {
								phones.add(mainMobile);
							}
							if (info.mPhones != null) {
								phones.addAll(info.mPhones);
							}
							resultHolder.mapReturnValue.put("display_name", info.mName);
							resultHolder.mapReturnValue.put("imAccount", info.im_account);
							resultHolder.mapReturnValue.put("phones", phones);
							resultHolder.success = true;
							listener.onCallBack(resultHolder);

							break;
						case Constants.ONLINEVIEW_GET_ERROR:

							// On ONLINEVIEW_GET_ERROR the handler delivers the error text in
							// msg.obj, and it becomes resultMessage unchanged.
							String errorMsg = (String)msg.obj;
							resultHolder.resultMessage = errorMsg;
							resultHolder.success = false;
							listener.onCallBack(resultHolder);
							
							break;
						}
					}
				}, Global.getInstance().getPersonInfo().getAccount() + "@"
						+ Global.getInstance().getSettinfo().getEcid(),
						memberId,null,loginId);
			}else{
				// The offline lookup uses memberId only. A missing member ends with a failure
				// callback and an early return.
				EnterDetailInfo info = contactFrameworkManager.getMemberByMemberID(memberId);
				if(info == null){
					resultHolder.resultMessage = "get details error";
					resultHolder.success = false;
					listener.onCallBack(resultHolder);
					return;
				}
				String mainMobile = info.mMobile;
				if (StringUtil.isNotEmpty(mainMobile)) {
					memberDetail.add(mainMobile);
				}
				if(info.mPhones != null){
					memberDetail.addAll(info.mPhones);
				}
				
				resultHolder.mapReturnValue.put("phones", memberDetail);
				resultHolder.success = true;
				listener.onCallBack(resultHolder);
			}
		} else {
			resultHolder.resultMessage = "contact login error";
			resultHolder.success = false;
			listener.onCallBack(resultHolder);
		}
	}
	
	/**
	 * Lists the members of an IM group as {id, name, loginId} objects under userGroupMembers,
	 * where id is the IM account rather than the contact id used elsewhere. The call is gated on
	 * the im license module instead of contact login. It runs in two stages: getGroupDetail first,
	 * then the member lookup once that reply arrives.
	 */
	public static void getUserGroupMembers(final String groupId,final CommonAbilityCallBack listener) {
		
		final ResultHolder resultHolder = new ResultHolder();
		final List<Object> userGroupMembers = new ArrayList<Object>();
		
		if(MenuUtil.isLicenseModule(Global.getInstance().getContext(), "im")){
			ImCoreHelperManger.getInstance().getGroupDetail(groupId, new Handler() {
				@Override
				public void handleMessage(Message msg) {
					switch (msg.what) {
					// Message 10014 ends with failure, using msg.obj's text as the message, and
					// 10018 moves on to loading members. Any other code produces no callback.
					case 10014:
						resultHolder.resultMessage = msg.obj.toString();
						resultHolder.success = false;
						listener.onCallBack(resultHolder);
						break;
					case 10018: {
						if (GlobalConfig.mdatatypeisonline) {
							// Online member loading is asynchronous as well, so the listener fires
							// from this nested handler: what 1 carries the member list and what 2
							// signals a failure.
							IMUtil.getAllIMGroupMemberByGroupIdOnlinetype(Global
									.getInstance().getContext(), groupId,
									new Handler() {
										@Override
										public void handleMessage(Message msg) {
											switch (msg.what) {
											case 1:
												@SuppressWarnings("unchecked")
												ArrayList<IMGroupMemberInfo> infos = (ArrayList<IMGroupMemberInfo>) msg.obj;
												
												for (IMGroupMemberInfo info : infos) {
													JSONObject jsonObject = new JSONObject();
													try {
														// Each IMGroupMemberInfo wraps its contact details
														// in its info field, whose IM account becomes id.
														jsonObject.put("id", info.info.im_account);
														jsonObject.put("name", info.info.mName);
														jsonObject.put("loginId", info.info.username);
													} catch (JSONException e) {
														
													}
													userGroupMembers.add(jsonObject);
												}
												
												resultHolder.mapReturnValue.put("userGroupMembers", userGroupMembers);
												resultHolder.success = true;
												listener.onCallBack(resultHolder);

												break;
												
											case 2:
											{
												resultHolder.resultMessage = "get name error";
												resultHolder.success = false;
												listener.onCallBack(resultHolder);
											}
											default:
												break;
											}
										}
									});
						} else {
							// Offline, members are read synchronously inside the outer handler,
							// and the listener is called from there.
							ArrayList<IMGroupMemberInfo> infos = IMUtil
									.getAllIMGroupMemberByGroupId(Global
											.getInstance().getContext(), groupId);
							
							for (IMGroupMemberInfo info : infos) {
								JSONObject jsonObject = new JSONObject();
								try {
									jsonObject.put("id", info.info.im_account);
									jsonObject.put("name", info.info.mName);
									jsonObject.put("loginId", info.info.username);
								} catch (JSONException e) {
									
								}
								userGroupMembers.add(jsonObject);
							}
							
							resultHolder.mapReturnValue.put("userGroupMembers", userGroupMembers);
							resultHolder.success = true;
							listener.onCallBack(resultHolder);
						}

					}
					default:
						break;
					}
				}
			}, groupId);
		} else {
			resultHolder.resultMessage = "im login error";
			resultHolder.success = false;
			listener.onCallBack(resultHolder);
		}
	}
	
	/**
	 * Returns GlobalConfig.groupId when it is not empty. Otherwise, in offline mode only, it looks
	 * up the current user by GlobalConfig.userId and takes the first group from
	 * getGroupInfoByMemberID. In online mode there is no fallback, so an empty groupId fails with
	 * "result is empty".
	 */
	public static ResultHolder getUserGroupId() {
		
		ResultHolder resultHolder = new ResultHolder();
		
		String groupId = GlobalConfig.groupId;
		if(StringUtil.isEmpty(groupId)){
			if(!GlobalConfig.mdatatypeisonline){
				// fall back to the first group of the current user in the local contact data
				EnterDetailInfo user = ContactFrameworkManager.getContactInstance().getMemberByUserID(GlobalConfig.userId);
				// The group list is fetched once to check that it is not empty and again to read
				// index 0.
				if(user != null && !ContactFrameworkManager.getContactInstance().getGroupInfoByMemberID(user.mID).isEmpty()){
					GetGroupResponse.GroupData gd = ContactFrameworkManager.getContactInstance().getGroupInfoByMemberID(user.mID).get(0);
					if(gd != null){
						groupId = gd.group_id;
					}
				}
			}
		}
		
		// An empty fallback group id also counts as failure, so success always carries a non-empty
		// id.
		if (StringUtil.isNotEmpty(groupId)) {
			resultHolder.resultMessage = groupId;
			resultHolder.success = true;
		} else {
			resultHolder.resultMessage = "result is empty";
			resultHolder.success = false;
		}
		
		return resultHolder;
	}
	
	/**
	 * Lists the organization's custom field definitions, with eight attributes each, under
	 * orgCustomFields. Only the online data mode is served; offline mode fails at once with a
	 * fixed message.
	 */
	public static void getOrgCustomFields(final CommonAbilityCallBack listener) {
		final ResultHolder resultHolder = new ResultHolder();
		final List<Object> orgCustomFields = new ArrayList<Object>();
		
		ContactFrameworkManager contactFrameworkManager = ContactFrameworkManager.getContactInstance();
		if(contactFrameworkManager.getLoginstatus() == ContactFrameworkManager.STATUS_OK){
			if (GlobalConfig.mdatatypeisonline) {
				contactFrameworkManager
						.getOrgCustomFields(new Handler() {

												@Override
												public void handleMessage(Message msg) {
													switch (msg.what) {
													case Constants.ORGCUSTOMFIELDS_GET_OK:
														List<GetOrgCustomFieldsResponse.FieldattrsData> infos = (List<GetOrgCustomFieldsResponse.FieldattrsData>) msg.obj;
														// A null list is reported as a failure, while an
														// empty list succeeds with an empty orgCustomFields.
														if(infos == null){
															resultHolder.resultMessage = "get online details error";
															resultHolder.success = false;
															listener.onCallBack(resultHolder);
															break;
														}
														
														for (GetOrgCustomFieldsResponse.FieldattrsData info : infos) {
															JSONObject jsonObject = new JSONObject();
															try {
																// The JSON keys match the FieldattrsData field names
																// one to one, so renaming either side changes the
																// JSON that callers see.
																jsonObject.put("fieldname", info.fieldname);
																jsonObject.put("fieldcode", info.fieldcode);
																jsonObject.put("fieldattr", info.fieldattr);
																jsonObject.put("fieldorder", info.fieldorder);
																jsonObject.put("fieldgroup", info.fieldgroup);
																jsonObject.put("valuetype", info.valuetype);
																jsonObject.put("fieldpro", info.fieldpro);
																jsonObject.put("defaultvalue", info.defaultvalue);
															} catch (JSONException e) {
																
															}
															orgCustomFields.add(jsonObject);
														}
														
														resultHolder.mapReturnValue.put("orgCustomFields", orgCustomFields);
														resultHolder.success = true;
														listener.onCallBack(resultHolder);

														break;
													// As in getMemberDetails, the error reply carries
													// its text in msg.obj, which is passed through as
													// resultMessage.
													case Constants.ORGCUSTOMFIELDS_GET_ERROR:
														String errorMsg = (String)msg.obj;
														resultHolder.resultMessage = errorMsg;
														resultHolder.success = false;
														listener.onCallBack(resultHolder);
														
														break;
													}
												}
											},
										Global.getInstance().getPersonInfo().getAccount() + "@"
												+ Global.getInstance().getSettinfo().getEcid());
			} else {
				resultHolder.resultMessage = "offline mode not supported";
				resultHolder.success = false;
				listener.onCallBack(resultHolder);
			}
		} else {
			resultHolder.resultMessage = "contact login error";
			resultHolder.success = false;
			listener.onCallBack(resultHolder);
		}
	}
}
