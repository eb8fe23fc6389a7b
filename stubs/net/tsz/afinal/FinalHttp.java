// Stand-in for afinal (net.tsz.afinal.FinalHttp): asynchronous HTTP downloads on a pool of three
// threads, done with HttpURLConnection (see HttpHandler); callbacks come on the main thread.
package net.tsz.afinal;

import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.HttpHandler;

import java.io.File;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public class FinalHttp {
    private static final Executor EXECUTOR = Executors.newFixedThreadPool(3, r -> {
        Thread t = new Thread(r, "FinalHttp");
        t.setDaemon(true);
        return t;
    });

    /** Tries after a failed connection or read before onFailure; afinal's default is 5. */
    private int retryCount = 5;

    public static FinalHttp newInstance() {
        return new FinalHttp();
    }

    public void configRequestExecutionRetryCount(int count) {
        this.retryCount = count;
    }

    /**
     * Downloads url into the file target. With isResume and a partly saved target, asks only for the
     * missing bytes and appends them.
     */
    public HttpHandler<File> download(String url, String target, boolean isResume, AjaxCallBack<File> callback) {
        HttpHandler<File> handler = new HttpHandler<File>(callback, retryCount);
        handler.executeOnExecutor(EXECUTOR, url, target, isResume);
        return handler;
    }
}
