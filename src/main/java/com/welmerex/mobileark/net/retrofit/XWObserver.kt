/*
 * RxJava observer base that keeps the subscription from onSubscribe and disposes it on completion;
 * items are ignored and errors only logged unless subclasses override.
 */
package com.welmerex.mobileark.net.retrofit

import com.welmerex.Logger.Log

import io.reactivex.Observer
import io.reactivex.disposables.Disposable

abstract class XWObserver<T> : Observer<T> {
    private lateinit var mDisposable: Disposable
    override fun onComplete() {
        // Precondition: onSubscribe must run first, since mDisposable is lateinit.
        if (!mDisposable.isDisposed) {
            mDisposable.dispose()
        }
    }

    override fun onSubscribe(d: Disposable) {
        mDisposable = d
    }

    override fun onNext(t: T & Any) {}

    override fun onError(e: Throwable) {
        Log.e("WXObserver", e.message)
    }
}
