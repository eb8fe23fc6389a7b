/*
 * String key constants named for Hawk storage entries: recently used apps, the NLP token and
 * protocol agreement.
 */
package com.welmerex.mobileark.hawk;

/**
 * Hawk 默认配置
 */
public class Profile {
    
    public static final String SP_RECENT_USE_APP = "SP_RECENT_USE_APP";     //缓存最近使用的
    public static final String SP_NLP_TOKEN = "SP_NLP_TOKEN";               //NLPToken
    public static final String SP_AGREE_PROTOCOL = "SP_AGREE_PROTOCOL";
}
