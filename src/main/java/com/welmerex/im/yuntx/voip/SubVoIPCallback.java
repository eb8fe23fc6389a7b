package com.welmerex.im.yuntx.voip;

import com.yuntongxun.ecsdk.ECVoIPCallManager;

/**
 * The VoIP call listener of YuntxVoIPHelper; subclasses handle the call events.
 */
public abstract class SubVoIPCallback implements ECVoIPCallManager.OnVoIPListener {
}
