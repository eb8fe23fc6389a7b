/*
 * Parses the reply for a single content item into one ContentInfo. When the result code is "1",
 * init reads the "content" object and fills contentInfo from its fields. It also sets the
 * caller-supplied channel code and a publish time built from the current device time.
 */
package com.welmerex.mobileark.channel.http;

import com.welmerex.Logger.Log;
import com.welmerex.mobileark.channel.object.ContentInfo;
import com.welmerex.mobileark.model.GlobalSet;
import com.welmerex.mobileark.net.rsp.BaseJsonResponseMsg;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.apache.http.HttpResponse;
import org.json.JSONObject;

public class GetSingleContentByIdRsp  extends BaseJsonResponseMsg{
    /**
     * Remains null unless the reply succeeded and had a content object; a parse failure leaves the
     * result code unchanged, so isOK can be true while this is still null.
     */
    public ContentInfo contentInfo;
    private String channelCode;

    public GetSingleContentByIdRsp(String channelCode) {
        this.channelCode = channelCode;
        setMsgno(262181);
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
        if(isOK()) {
            Date date = new Date();
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy年MM月dd日 HH时mm分ss秒SSS", Locale.getDefault());
            try {
                JSONObject json = jso.getJSONObject("content");
                // Created only after the content object was found, so a missing "content" key
                // leaves contentInfo null rather than half filled.
                contentInfo = new ContentInfo();
                contentInfo.channelCode = channelCode;
                // The publish time is the current device time formatted by the pattern above with
                // "_0" appended, not a value taken from the reply.
                contentInfo.mPublishTime = dateFormat.format(date) + "_0";
                contentInfo.mThumbImageId = json.optString("thumb_imageid");
                contentInfo.mTitle = json.optString("content_title");
                contentInfo.mAuthor = json.optString("content_author");
                contentInfo.mSummary = json.optString("summary");
                contentInfo.mId = json.optString("content_id");
                contentInfo.mUrl = GlobalSet.CHANNEL_URL + json.optString("content_url");
                contentInfo.mCommCount = json.optString("commcount");
                contentInfo.mCommentFlg = json.optString("commentflg");
                contentInfo.type = "3";
            }catch (Exception e){
                e.printStackTrace();
            }

        }
    }
}
