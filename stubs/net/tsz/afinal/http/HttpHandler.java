// Stand-in for afinal (net.tsz.afinal.http.HttpHandler): one running request of FinalHttp. This one
// downloads a URL to a file with HttpURLConnection and reports to its AjaxCallBack on the main thread.
package net.tsz.afinal.http;

import net.tsz.afinal.core.AsyncTask;

import org.apache.http.Header;
import org.apache.http.message.BasicHeader;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class HttpHandler<T> extends AsyncTask<Object, Object, Object> {
    private static final int UPDATE_START = 1;
    private static final int UPDATE_LOADING = 2;
    private static final int UPDATE_FAILURE = 3;
    private static final int UPDATE_SUCCESS = 4;
    /** onLoading comes at most once a second, and once more when the body is complete. */
    private static final long LOADING_RATE_MS = 1000;

    private final AjaxCallBack<T> callback;
    private final int retryCount;

    public HttpHandler(AjaxCallBack<T> callback, int retryCount) {
        this.callback = callback;
        this.retryCount = retryCount;
    }

    /** params: url, target path, resume (Boolean). Retries retryCount times after an I/O error. */
    @Override
    protected Object doInBackground(Object... params) {
        String url = (String) params[0];
        File target = new File((String) params[1]);
        boolean resume = (Boolean) params[2];
        publishProgress(UPDATE_START);
        IOException error = null;
        for (int attempt = 0; attempt <= retryCount; attempt++) {
            try {
                Header[] headers = download(url, target, resume);
                publishProgress(UPDATE_SUCCESS, target, headers);
                return null;
            } catch (HttpStatusException e) {
                error = e;
                break;
            } catch (IOException e) {
                error = e;
            }
        }
        publishProgress(UPDATE_FAILURE, error, error.getMessage());
        return null;
    }

    private Header[] download(String url, File target, boolean resume) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        try {
            long have = resume && target.exists() ? target.length() : 0;
            if (have > 0) {
                conn.setRequestProperty("Range", "bytes=" + have + "-");
            }
            int status = conn.getResponseCode();
            if (status >= 300) {
                throw new HttpStatusException(status + " " + conn.getResponseMessage());
            }
            boolean append = have > 0 && status == HttpURLConnection.HTTP_PARTIAL;
            long done = append ? have : 0;
            long length = conn.getContentLengthLong();
            long total = length < 0 ? -1 : length + done;
            if (target.getParentFile() != null) {
                target.getParentFile().mkdirs();
            }
            byte[] buf = new byte[8192];
            long lastReport = 0;
            try (InputStream in = conn.getInputStream(); OutputStream out = new FileOutputStream(target, append)) {
                int n;
                while ((n = in.read(buf)) != -1) {
                    out.write(buf, 0, n);
                    done += n;
                    long now = System.currentTimeMillis();
                    if (now - lastReport >= LOADING_RATE_MS) {
                        lastReport = now;
                        loading(total, done);
                    }
                }
            }
            loading(total, done);
            List<Header> headers = new ArrayList<Header>();
            for (Map.Entry<String, List<String>> e : conn.getHeaderFields().entrySet()) {
                if (e.getKey() != null) {
                    for (String v : e.getValue()) {
                        headers.add(new BasicHeader(e.getKey(), v));
                    }
                }
            }
            return headers.toArray(new Header[0]);
        } finally {
            conn.disconnect();
        }
    }

    /** total is -1 when the server sent no length; then the bytes so far stand for it. No report for 0 bytes. */
    private void loading(long total, long done) {
        long count = total < 0 ? done : total;
        if (count > 0) {
            publishProgress(UPDATE_LOADING, count, done);
        }
    }

    @SuppressWarnings("unchecked")
    @Override
    protected void onProgressUpdate(Object... values) {
        switch ((Integer) values[0]) {
            case UPDATE_START:
                callback.onStart();
                break;
            case UPDATE_LOADING:
                callback.onLoading((Long) values[1], (Long) values[2]);
                break;
            case UPDATE_FAILURE:
                callback.onFailure((Throwable) values[1], (String) values[2]);
                break;
            case UPDATE_SUCCESS:
                callback.onSuccess((T) values[1], (Header[]) values[2]);
                break;
            default:
                break;
        }
    }

    /** A response status of 300 or more: reported at once, without retrying. */
    private static final class HttpStatusException extends IOException {
        HttpStatusException(String message) {
            super(message);
        }
    }
}
