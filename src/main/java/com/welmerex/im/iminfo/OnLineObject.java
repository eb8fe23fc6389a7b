package com.welmerex.im.iminfo;

import android.os.Handler;

/**
 * Carries one online-status request through the worker thread of yuntxImGroup: the accounts to
 * ask for, the handler that gets the answer and whether the answer is stored.
 */
public class OnLineObject {

    public String[] persons;

    public Handler usersState;

    public boolean savedb;

    public OnLineObject(String[] persons, Handler usersState, boolean savedb) {
        this.persons = persons;
        this.usersState = usersState;
        this.savedb = savedb;
    }
}
