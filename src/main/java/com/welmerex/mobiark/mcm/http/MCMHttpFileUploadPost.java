package com.welmerex.mobiark.mcm.http;

import android.content.Context;
import android.os.AsyncTask;

import com.welmerex.mobiark.mcm.PersonInfo;
import com.welmerex.mobiark.mcm.http.event.MCMDocUploadEvent;
import com.welmerex.mobiark.mcm.util.MCMUploadManager;

import com.welmerex.mobileark.net.HttpUtil;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.AbstractHttpEntity;
import org.apache.http.entity.BufferedHttpEntity;
import org.apache.http.impl.client.DefaultHttpClient;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

/**
 * One POST of a document upload, in the background. A request of type "checkindex" asks where
 * the server's copy of the file ends and sends no data; any other type sends the file from that
 * byte index on, reporting progress in percent. The reply goes to the callback on the main
 * thread.
 */
public class MCMHttpFileUploadPost extends AsyncTask<Void, Integer, HttpResponse> {

	public interface CallBack {

		void onSuccess(HttpResponse httpResponse);

		void onFailure();

		void update(Integer progress);
	}

	private final Context context;
	private final PersonInfo settings;
	private MCMDocUploadEvent req;
	private CallBack callBack;

	public MCMHttpFileUploadPost(Context context, PersonInfo settings) {
		this.context = context;
		this.settings = settings;
	}

	public void setReq(MCMDocUploadEvent req) {
		this.req = req;
	}

	public MCMDocUploadEvent getReq() {
		return req;
	}

	public void setCallBack(CallBack callBack) {
		this.callBack = callBack;
	}

	@Override
	protected HttpResponse doInBackground(Void... params) {
		DefaultHttpClient client = new DefaultHttpClient();
		try {
			// the https scheme takes the server's certificate as the app's other uploads do
			HttpUtil.doHttps(context, req.getUrl(settings), req.getPort(settings), client, null, null, null, null);
			HttpPost post = new HttpPost(req.getUrl(settings));
			ArrayList<Header> headers = req.getHttpReqHead(settings, context);
			post.setHeaders(headers.toArray(new Header[headers.size()]));
			if (!"checkindex".equals(req.getType())) {
				long index = 0;
				try {
					index = Long.parseLong(req.getIndex());
				} catch (NumberFormatException e) {
					index = 0;
				}
				post.setEntity(new FileFromIndexEntity(new File(req.getFilePath()), index));
			}
			HttpResponse response = client.execute(post);
			if (response.getEntity() != null) {
				// read here, off the main thread, so the callback can parse it there
				response.setEntity(new BufferedHttpEntity(response.getEntity()));
			}
			return response;
		} catch (Exception e) {
			return null;
		} finally {
			client.getConnectionManager().shutdown();
		}
	}

	@Override
	protected void onProgressUpdate(Integer... values) {
		if (callBack != null) {
			callBack.update(values[0]);
		}
	}

	@Override
	protected void onPostExecute(HttpResponse response) {
		MCMUploadManager.getInstance().removeUpload(this);
		if (callBack == null) {
			return;
		}
		if (response == null || response.getStatusLine().getStatusCode() >= 300) {
			callBack.onFailure();
		} else {
			callBack.onSuccess(response);
		}
	}

	/**
	 * The file's bytes from index on, with progress of the whole file.
	 */
	private class FileFromIndexEntity extends AbstractHttpEntity {

		private final File file;
		private final long index;

		FileFromIndexEntity(File file, long index) {
			this.file = file;
			this.index = Math.max(0, Math.min(index, file.length()));
			setContentType("application/octet-stream");
		}

		@Override
		public boolean isRepeatable() {
			return true;
		}

		@Override
		public long getContentLength() {
			return file.length() - index;
		}

		@Override
		public InputStream getContent() throws IOException {
			InputStream in = new FileInputStream(file);
			in.skip(index);
			return in;
		}

		@Override
		public void writeTo(OutputStream out) throws IOException {
			InputStream in = getContent();
			try {
				long total = file.length();
				long sent = index;
				int lastPercent = -1;
				byte[] buf = new byte[8192];
				int n;
				while ((n = in.read(buf)) > 0) {
					out.write(buf, 0, n);
					sent += n;
					int percent = total == 0 ? 100 : (int) (sent * 100 / total);
					if (percent != lastPercent) {
						lastPercent = percent;
						publishProgress(percent);
					}
				}
				out.flush();
			} finally {
				in.close();
			}
		}

		@Override
		public boolean isStreaming() {
			return false;
		}
	}
}
