/*
 * Holds string constants used as Intent extra keys for passing messaging data (login id, session
 * name, calling and call details, chat info, participant list) between screens.
 */
package com.welmerex.util;

/**
 * Each key's value equals its own field name, so sender and receiver must both refer to these
 * constants.
 */
public class XWConstant {
	
	/**
	 * KEY 登录ID
	 */
	public static final String INTENT_KEY_MSG_LOGIN_ID = "INTENT_KEY_MSG_LOGIN_ID";
	
	/**
	 * KEY 会话名称
	 */
	public static final String INTENT_KEY_MSG_SESSION_NAME = "INTENT_KEY_MSG_SESSION_NAME";
	

	/**
	 * KEY 呼叫方式
	 */
	public static final String INTENT_KEY_MSG_CALLING_TYPE= "INTENT_KEY_MSG_CALLING_TYPE";	
    
    /**
     * KEY 呼叫ID
     */
    public static final String INTENT_KEY_MSG_CALL_ID= "INTENT_KEY_MSG_CALL_ID";
    
    /**
     * KEY 呼叫类型
     */
    public static final String INTENT_KEY_MSG_CALL_TYPE= "INTENT_KEY_MSG_CALL_TYPE";
    
    /**
     * KEY 聊天信息
     */
    public static final String INTENT_KEY_MSG_CHAT_INFO= "INTENT_KEY_MSG_CHAT_INFO";
	
	/**
     * participant list
     */
    public static final String INTENT_KEY_MSG_PARTICIPNAT_LIST= "INTENT_KEY_MSG_PARTICIPNAT_LIST";
    
}
