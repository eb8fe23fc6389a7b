package com.welmerex.im.fhim;

/**
 * Result of an encryption or decryption step. mTag carries a value that the creator wants back in
 * the callback (MsgApiImpl passes the readed flag of an offline message).
 */
public class FhImDataEncryptListener {

    protected int mTag;

    public FhImDataEncryptListener() {
    }

    public FhImDataEncryptListener(int tag) {
        mTag = tag;
    }

    public int getTag() {
        return mTag;
    }

    /**
     * @param data the result: the converted text, or the path of the converted file
     */
    public void onFinish(String data) {
    }

    /**
     * @param msg why the step failed
     */
    public void onFailed(String msg) {
    }
}
