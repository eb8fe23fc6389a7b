// Stand-in for the Yuntongxun ECSDK (not served by any registry): com.yuntongxun.ecsdk.core.m.d,
// the base of the SDK's parameter validators: it holds the object to check in a and checks it in a().
package com.yuntongxun.ecsdk.core.m;

import com.yuntongxun.ecsdk.core.er;

public abstract class d<T> {
    protected final T a;

    public d(T target) {
        this.a = target;
    }

    public abstract void a() throws er;
}
