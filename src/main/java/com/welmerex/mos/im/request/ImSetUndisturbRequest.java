/*
 * Builds the parameters for the call that sets do-not-disturb toward the user given by unloginid.
 * It carries the caller's flag and a fixed "android" source. The current user is identified as
 * account@ecid from Global. The reply is parsed as ImSetUndisturbResponse.
 */
package com.welmerex.mos.im.request;

import com.welmerex.mobileark.model.Global;
import com.welmerex.mobileark.model.OaSetInfo;
import com.welmerex.mobileark.model.PersonInfo;
import com.welmerex.mos.connect.ApiRuleException;
import com.welmerex.mos.connect.FhContactRequest;
import com.welmerex.mos.im.response.ImSetUndisturbResponse;

import java.util.HashMap;
import java.util.Map;

public class ImSetUndisturbRequest implements FhContactRequest<ImSetUndisturbResponse> {
    private Map<String, String> mTextParams;
    /**
     * These public fields are copies kept beside the map; getTextParams reads only the map, so
     * changing these fields later does not change what is sent.
     */
    public String unLoginId = "";
    public String flag = "";

    public ImSetUndisturbRequest (String unloginid, String flag) {
        super();
        this.unLoginId = unloginid;
        this.flag = flag;
        this.mTextParams = new HashMap<String, String>();
        mTextParams.put("method", "mapps.im.user.undisturb.set");
        mTextParams.put("format", "json");
        mTextParams.put("v", "1.0");
        PersonInfo personInfo = Global.getInstance().getPersonInfo();
        OaSetInfo settinfo = Global.getInstance().getSettinfo();
        mTextParams.put("username", personInfo.getAccount() + "@" + settinfo.getEcid());
        // HashMap accepts null values, so a null unloginid or flag is stored as is rather than
        // rejected here.
        mTextParams.put("unloginid", unloginid);
        mTextParams.put("flag", flag);
        mTextParams.put("source", "android");
    }

    @Override
    public String getApiMethodName() {
        return null;
    }

    @Override
    public Map<String, String> getTextParams() {
        return mTextParams;
    }

    @Override
	public void setTimestamp(Long timestamp) {

    }

    @Override
    public Long getTimestamp() {
        return null;
    }

    @Override
    public void check() throws ApiRuleException {

    }

    @Override
    public Class<ImSetUndisturbResponse> getResponseClass() {
        return ImSetUndisturbResponse.class;
    }

}
