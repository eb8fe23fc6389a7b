/*
 * Parses the channel-query reply into a list of CMSChannelInfo. When the result code is "1", init
 * walks the "channels" array and copies each channel's descriptive fields. When a "menus" array is
 * present, it also builds that channel's ChannelMenuInfo list, tagged with the channel code.
 * getChannelList hands the resulting list to the caller.
 */
package com.welmerex.mobileark.channel.http;

import com.welmerex.Logger.Log;
import com.welmerex.mobileark.channel.object.CMSChannelInfo;
import com.welmerex.mobileark.channel.object.ChannelMenuInfo;
import com.welmerex.mobileark.net.rsp.BaseJsonResponseMsg;

import java.util.ArrayList;

import org.apache.http.HttpResponse;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class QueryChannelRsp extends BaseJsonResponseMsg {

    /**
     * Null until init parses a successful reply; an OK reply without a channels array leaves it
     * empty rather than null.
     */
    ArrayList<CMSChannelInfo> list;

    @Override
    public boolean isOK() {
        if("1".equals(resultcode))
            return true;
        else
            return false;
    }

    @Override
    public void init(HttpResponse httpresponse) {
        super.init(httpresponse);
        Log.d("QueryChannelRsp", strResult);
        if(isOK()){
            JSONArray ChannelInfos = jso.optJSONArray("channels");
            list = new ArrayList<>();
            for (int i = 0; ChannelInfos != null && i < ChannelInfos.length(); i++) {
                JSONObject ChannelInfoJson = new JSONObject();
                try {
                    ChannelInfoJson = ChannelInfos.getJSONObject(i);
                } catch (JSONException e2) {
                    e2.printStackTrace();
                }
                if	(ChannelInfoJson	!=	null)	{

                    CMSChannelInfo info = new CMSChannelInfo();
                    info.channelName = ChannelInfoJson.optString("channel_name");
                    info.channelCode = ChannelInfoJson.optString("channel_code");
                    info.channelType = ChannelInfoJson.optString("channel_type");
                    info.isAttention = ChannelInfoJson.optString("is_attention");
                    // logoUrl receives the raw logo_id value, with no base URL prepended.
                    info.logoUrl = ChannelInfoJson.optString("logo_id");
                    info.description = ChannelInfoJson.optString("description");
                    info.showType = ChannelInfoJson.optString("showtype");
                    info.summary = ChannelInfoJson.optString("summary");
                    // has alone does not guarantee an array, so optJSONArray is also checked for
                    // null; when either test fails, mChannelMenuInfos is not assigned at all.
                    if(ChannelInfoJson.has("menus")){
                        JSONArray jmenus = ChannelInfoJson.optJSONArray("menus");
                        if(jmenus != null){
                            ArrayList<ChannelMenuInfo> mChannelMenuInfos = new ArrayList<>();
                            for (int jm = 0; jm < jmenus.length(); jm++) {
                                ChannelMenuInfo channelMenuInfo = new ChannelMenuInfo();
                                // Each menu is tagged with its owning channel's code, which was
                                // read just above.
                                channelMenuInfo.channelid = info.channelCode;
                                // Entries that are not JSON objects are skipped, so a menus array
                                // of three items with one string yields two menus, while an empty
                                // array yields an empty list.
                                if(jmenus.optJSONObject(jm)!=null){
                                    channelMenuInfo.menuid = jmenus.optJSONObject(jm).optString("menuid");
                                    channelMenuInfo.parentid = jmenus.optJSONObject(jm).optString("parentid");
                                    channelMenuInfo.contentype = jmenus.optJSONObject(jm).optString("contentype");
                                    channelMenuInfo.menuinfo = jmenus.optJSONObject(jm).optString("menuinfo");
                                    channelMenuInfo.sequ = jmenus.optJSONObject(jm).optString("sequ");
                                    channelMenuInfo.menuname = jmenus.optJSONObject(jm).optString("menuname");
                                    channelMenuInfo.originalurl = jmenus.optJSONObject(jm).optString("originalurl");
                                    mChannelMenuInfos.add(channelMenuInfo);
                                }
                            }
                            info.mChannelMenuInfos = mChannelMenuInfos;
                        }
                    }
                    list.add(info);
                }
            }
        }
    }

    /**
     * Returns the list object the parser filled, and null before a successful init.
     */
    public ArrayList<CMSChannelInfo> getChannelList() {
        return list;
    }
}
