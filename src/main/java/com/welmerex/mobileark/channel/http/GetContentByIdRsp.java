/*
 * Parses a content-by-id reply into ContentInfo items. init runs the base parser, and only when
 * the result code is "1" does it walk the "contents" array. Each entry becomes one ContentInfo
 * that is added both to contentList and to the single CMSChannelInfo in list. Any exception while
 * parsing sets the result code to "-1", so a later isOK call reports failure.
 */
package com.welmerex.mobileark.channel.http;

import com.welmerex.Logger.Log;
import com.welmerex.mobileark.channel.object.CMSChannelInfo;
import com.welmerex.mobileark.channel.object.ContentInfo;
import com.welmerex.mobileark.model.GlobalSet;
import com.welmerex.mobileark.net.rsp.BaseJsonResponseMsg;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import org.apache.http.HttpResponse;
import org.json.JSONArray;
import org.json.JSONObject;

public class GetContentByIdRsp  extends BaseJsonResponseMsg{
    /**
     * Holds at most one CMSChannelInfo, added only after every entry has parsed; its mContentInfos
     * holds the same objects as contentList.
     */
    public ArrayList<CMSChannelInfo> list = new ArrayList<>();
    public ArrayList<ContentInfo> contentList = new ArrayList<>();
    private String channelCode;

    public GetContentByIdRsp(String channelCode) {
        this.channelCode = channelCode;
        setMsgno(262178);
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
        Log.d("GetContentByIdRsp", strResult);
        if(isOK()){
            Date   date   =   new   Date();
            // The date is taken once before the loop, so every item in one reply gets the same
            // publish time: the formatted current device time followed by "_0".
            SimpleDateFormat  dateFormat  = new   SimpleDateFormat("yyyy年MM月dd日 HH时mm分ss秒SSS", Locale.getDefault());
            try {
                CMSChannelInfo info = new CMSChannelInfo();
                info.mContentInfos = new ArrayList<>();
                JSONArray contents = jso.getJSONArray("contents");
                for (int m = 0; m < contents.length(); m++) {
                    JSONObject json = contents.getJSONObject(m);
                    ContentInfo contentInfo = new ContentInfo();
                    contentInfo.channelCode = channelCode;
                    contentInfo.mPublishTime = dateFormat.format(date) + "_0";
                    contentInfo.mThumbImageId = json.optString("thumb_imageid");
                    contentInfo.mTitle = json.optString("content_title");
                    contentInfo.mAuthor = json.optString("content_author");
                    contentInfo.mSummary = json.optString("summary");
                    contentInfo.mId = json.optString("content_id");
                    // The reply's content_url is appended to GlobalSet.CHANNEL_URL; a missing key
                    // gives the base URL alone, because optString returns an empty string.
                    contentInfo.mUrl = GlobalSet.CHANNEL_URL + json.optString("content_url");
                    contentInfo.mCommCount = json.optString("commcount");
                    contentInfo.mCommentFlg = json.optString("commentflg");
                    contentInfo.type = "3";
                    contentList.add(contentInfo);
                    info.mContentInfos.add(contentInfo);
                }
                list.add(info);
            }catch (Exception e){
                e.printStackTrace();
                this.resultcode = "-1";
            }

        }
    }

}
