// Stand-in for afinal (net.tsz.afinal.http.AjaxCallBack): what an HTTP request reports back, on the
// main thread: onStart, then onLoading(total, done) while the body arrives, then onSuccess or onFailure.
package net.tsz.afinal.http;

import org.apache.http.Header;

public class AjaxCallBack<T> {
    public void onStart() {
    }

    /** count is the whole length in bytes, current how many have arrived. */
    public void onLoading(long count, long current) {
    }

    /** t is the result (for a download, the saved file); headers are the response's. */
    public void onSuccess(T t, Header[] headers) {
    }

    public void onFailure(Throwable t, String strMsg) {
    }
}
