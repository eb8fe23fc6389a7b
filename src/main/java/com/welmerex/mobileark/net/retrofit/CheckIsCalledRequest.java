/*
 * Builds the query parameters for the meeting checkIsCalled call: fixed method, format, version,
 * app key and sign values, a language flag taken from the device locale, and the current user's
 * login id. The map is meant for IMHttpService.checkIsCalled.
 */
package com.welmerex.mobileark.net.retrofit;

import com.welmerex.mobileark.model.Global;

import java.util.HashMap;
import java.util.Map;

public class CheckIsCalledRequest {

    public Map<String, String> createQueryMap(){
        Map<String, String> queryMap = new HashMap<>();
        queryMap.put("method", "mapps.avs.meeting.checkIsCalled");
        queryMap.put("format", "json");
        queryMap.put("v", "1.0");
        queryMap.put("appKey", "mos");
        queryMap.put("sign", "123456");
        // The locale language maps to 0 for Chinese and 1 for English, and falls back to 0 for any
        // other language.
        String lang = Global.getInstance().getContext().getResources().getConfiguration().locale.getLanguage();
        if("zh".equalsIgnoreCase(lang)){
            queryMap.put("language", "0");
        } else if("en".equalsIgnoreCase(lang)){
            queryMap.put("language", "1");
        } else {
            queryMap.put("language", "0");
        }
        String account = Global.getInstance().getPersonInfo().getAccount();
        // The login id is the account and the ecid joined by @; for example, account abc with ecid
        // 42 gives abc@42.
        String loginid =  account + "@" +Global.getInstance().getSettinfo().getEcid();
        queryMap.put("username", loginid);
        return queryMap;
    }
}
