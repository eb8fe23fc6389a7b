/*
 * Declares the callbacks the store raises on connection, login, messages, read receipts, groups
 * and status; implementers receive each one through the notifier. Several events come in two
 * overloads: one bare signal and one that carries the affected messages or ids.
 */
package com.welmerex.rtc.service.store;

import com.google.gson.JsonArray;
import com.welmerex.imsdk.network.IMCommNormalMessage;

import java.util.List;

/**
 * Events of the IM store, fanned out by NotifierManager.
 */
public interface IMStoreListener {

    void IMStore_onConnecting();

    void IMStore_onConnectResult(boolean isSuccess);

    void IMStore_onConnectionClosed();

    void IMStore_onLoginResult(int nCode, String strReason);

    void IMStore_onKickoff(String reason);

    void IMStore_onNewMsg();

    /**
     * The no-argument overload carries nothing, so a listener that needs the message itself must
     * use this one.
     */
    void IMStore_onNewMsg(IMCommNormalMessage msg);

    void IMStore_onMsgSendProgress(IMCommNormalMessage msg, int progress, long size);

    void IMStore_onDialogChanged();

    void IMStore_onMsgSent(IMCommNormalMessage msg, int result, String strErrReason);

    /**
     * Besides the sent message and its result, this carries a JSON array for sends that produce
     * several messages.
     */
    void IMStore_onMoreMsgSent(IMCommNormalMessage msg, int result, String strErrReason, JsonArray msgs);

    void IMStore_onOnlineStatusChanged();

    void IMStore_onMsgReadedChanged();

    void IMStore_onMsgReadedChanged(int whoRead, long[] msgIdArray);

    void IMStore_onMsgOtherRead(int dialogId, long[] msgIdArray);

    void IMStore_onGroupChanged(long groupId);

    void IMStore_onGetOfflineMsgs();

    void IMStore_onGetOfflineMsgs(List<IMCommNormalMessage> msgList);

    void IMStore_onSelfStatusChange(int pcStatus, int mobileStatus, int mobileToPc);

    void IMStore_onInputStatusChanged(int userid, int status);

    void IMStore_toastMsg(String toastMsg);
}
