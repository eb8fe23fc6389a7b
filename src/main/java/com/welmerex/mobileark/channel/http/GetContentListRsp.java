/*
 * Parses the content-list reply into a flat list of ContentInfo; the reply nests channels, then
 * each channel's contents_list groups, then each group's contents items. When the result code is
 * "1", init stores the reply's timestamp through ChannelDB unless setHistory(true) was called
 * first. It then walks the three levels and stamps every item with that timestamp, its channel
 * code and its group's publish time. hasNew tells the caller whether at least one item came out.
 */
package com.welmerex.mobileark.channel.http;

import com.welmerex.Logger.Log;
import com.welmerex.mobileark.channel.db.ChannelDB;
import com.welmerex.mobileark.channel.object.ContentInfo;
import com.welmerex.mobileark.model.GlobalSet;
import com.welmerex.mobileark.net.rsp.BaseJsonResponseMsg;

import java.util.ArrayList;

import org.apache.http.HttpResponse;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetContentListRsp extends BaseJsonResponseMsg {
    /**
     * Stays null until init sees a successful reply, so getList returns null for a failed or
     * unparsed reply and an empty list when the reply had no items.
     */
    private ArrayList<ContentInfo> list;
    /**
     * Read inside init, so setHistory has to be called before the response is parsed; the default
     * false lets the timestamp be stored.
     */
    private boolean isHistory;
    public boolean hasNew = false;

    public GetContentListRsp() {
        setMsgno(262180);
    }

    public ArrayList<ContentInfo> getList() {
        return list;
    }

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
        Log.d("GetChannelListRsp", strResult);
        if(isOK()){
            list = new ArrayList<>();
            // optString yields an empty string when the key is absent; that value is what gets
            // stored and copied into each item's mT.
            String timestamp = jso.optString("timestamp");
            // History requests must not move the stored timestamp
            if(!isHistory){
                ChannelDB.getInstance().updateStampTime(timestamp);
            }
            JSONArray ChannelInfos = jso.optJSONArray("channels");
            // The null check in the loop condition lets a reply without a channels array simply
            // produce an empty list.
            for (int i = 0; ChannelInfos != null && i < ChannelInfos.length(); i++) {

                JSONObject	ChannelInfoJson	=	new JSONObject();
                // When the lookup throws, ChannelInfoJson keeps the empty object made above;
                // optString and optJSONArray then give an empty code and no contents_list, so that
                // channel adds nothing.
                try {
                    ChannelInfoJson	=	ChannelInfos.getJSONObject(i);
                } catch (JSONException e2) {
                    e2.printStackTrace();
                }
                if	(ChannelInfoJson	!=	null)	{
                    String channelCode = ChannelInfoJson.optString("channel_code");
                    JSONArray ContentInfos = ChannelInfoJson.optJSONArray("contents_list");
                    for (int j = 0; ContentInfos != null && j < ContentInfos.length(); j++) {
                        JSONObject ContentInfoJson = new JSONObject();
                        try {
                            ContentInfoJson = ContentInfos.getJSONObject(j);
                        } catch (JSONException e2) {
                            e2.printStackTrace();
                        }
                        if	(ContentInfoJson	!=	null)	{
                            JSONArray contentList = new JSONArray();
                            // When the contents key is missing or not an array, the empty
                            // JSONArray created above remains and the loop below runs zero times.
                            try {
                                contentList =ContentInfoJson.getJSONArray("contents");
                            } catch (JSONException e2) {
                                e2.printStackTrace();
                            }
                            if	(contentList	!=	null)	{

                                for	(int	k	=	0;	contentList	!= null	&&	k	<	contentList.length();	k++)	{

                                    JSONObject	json	=	new JSONObject();
                                    try {
                                        json = (JSONObject) contentList.get(k);
                                    } catch (JSONException e2) {
                                        e2.printStackTrace();
                                    }
                                    if	(json	!=	null)	{
                                        ContentInfo contentInfo = new ContentInfo();
                                        contentInfo.mT=timestamp;
                                        contentInfo.channelCode = channelCode;
                                        // Publish time comes from the group, not the item:
                                        // publish_time A and publish_stamp B give "A B" for every
                                        // item in that group.
                                        contentInfo.mPublishTime =  ContentInfoJson.optString("publish_time") + " " + ContentInfoJson.optString("publish_stamp");
                                        contentInfo.mThumbImageId = json.optString("thumb_imageid");
                                        contentInfo.mTitle = json.optString("content_title");
                                        contentInfo.mAuthor = json.optString("content_author");
                                        contentInfo.mSummary = json.optString("summary");
                                        contentInfo.mId = json.optString("content_id");
                                        contentInfo.mUrl = GlobalSet.CHANNEL_URL + json.optString("content_url");
                                        contentInfo.mCommCount = json.optString("commcount");
                                        contentInfo.mCommentFlg = json.optString("commentflg");
                                        contentInfo.type = "5";
                                        list.add(contentInfo);
                                    }
                                }
                            }
                        }
                    }
                }
            }

            // list is never null at this point, so the test reduces to whether any item was
            // parsed.
            if (list != null && list.size()>0){
                hasNew = true;
            }
        }
    }

    public void setHistory(boolean isHistory) {
        this.isHistory = isHistory;
    }
}
