/*
 * Runs one document-upload HTTP POST as an AsyncTask. onPreExecute registers the task with
 * DocUploadBiz. doInBackground builds an HttpPost to the request URL, attaches a file entity
 * (except for "checkindex" requests) and the request's headers, then executes it. The entity's
 * byte counts become throttled percentage updates, forwarded to the CallBack only while
 * DocUploadBiz still holds this task; otherwise the upload is cancelled. onPostExecute and
 * onCancelled unregister the task and report the response through doCallback, so setReq, setItem
 * and setCallBack belong before execute.
 */
package com.welmerex.mobileark.net.entity;

import android.content.Context;
import android.os.AsyncTask;
import android.os.SystemClock;
import android.webkit.URLUtil;

import com.welmerex.mcm.DocUploadBiz;
import com.welmerex.mcm.DocUploadItem;
import com.welmerex.mobileark.net.HttpUtil;
import com.welmerex.mobileark.net.TrustAllSSLSocketFactory;
import com.welmerex.mobileark.net.event.mcm.DocUploadEvent;

import java.io.File;
import java.util.ArrayList;

import org.apache.commons.lang.StringUtils;
import org.apache.http.Header;
import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.StatusLine;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HttpContext;

public class HttpFileUploadPost extends AsyncTask<HttpResponse, Integer, HttpResponse> {
	
	private static final String TAG = HttpFileUploadPost.class.getSimpleName();
    
    private CallBack mCallBack;  	
    
    private HttpUriRequest postMethod = null;
    
    private static TrustAllSSLSocketFactory socketFactory = null;

    private long time;
    
    HttpHost target = null;
	
    HttpHost proxy = null;
	
	/**
	 * Set through setCanceled; separate from AsyncTask's own cancelled state, which doInBackground
	 * checks.
	 */
	private boolean isCanceled = false;
	
	/**
	 * Minimum number of milliseconds between two published progress values.
	 */
	private int rate = 1000;
	
	private long totalSize;
    
	DocUploadEvent  req;
	
	Context context;
	
	DefaultHttpClient httpClient;
	
	FileByPointEntity2 fEntity;
	
	DocUploadItem item;
	
    public HttpFileUploadPost(Context context){
    	this.context = context;
    }
    
    public void setReq(DocUploadEvent req){
    	this.req = req;
    }
    
    public void setItem(DocUploadItem item){
    	this.item = item;
    }
    
    /**
     * Marks an existing fEntity canceled even when called with false; only true aborts postMethod,
     * which stays null until doInBackground creates it, so an early abort ends in the caught
     * exception.
     */
    public void setCanceled(boolean isCanceled) {
		this.isCanceled = isCanceled;
		if(fEntity!=null){
			fEntity.setCanceled(true);
		}
		if(isCanceled){
			try {
				postMethod.abort();
			} catch (Exception e) {
				e.printStackTrace();
			}	
		}
	}

    @Override
    protected void onPreExecute() {
        try {
            String url = req.getUrl();
            if (!URLUtil.isNetworkUrl(url)) {
                throw new IllegalArgumentException("unvalid url for post!");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // add Post
        DocUploadBiz.getInstance().addUpload(item,this);
    }
    
    /**
     * Returns null for an empty index, a missing file, a directory or a non-numeric index. The
     * index counts from 1, so "3" reaches FileByPointEntity2 as 2.
     */
    public FileByPointEntity2 getFileEntity(final String index,final String path){
    	   File upfile = null;
           int indexInt = -1;
           FileByPointEntity2 entity2 = null;
           if(!StringUtils.isEmpty(index)){
               upfile = new File(path);
               if(upfile==null||!upfile.exists()||upfile.isDirectory()){
               }else{
                   try {
                       indexInt = Integer.parseInt(index);
                       indexInt--;
                       entity2 =  new FileByPointEntity2(upfile,indexInt,"multipart/form-data",new FileByPointEntity2.ProgressListener() {
    					@Override
    					public void transferred(long num) {
    						long now = SystemClock.uptimeMillis();
    						// With rate 1000, a progress value is published at most about once a
    						// second; later callbacks inside the window are dropped.
    						if(now - time >= rate) {
    							time = now;
    							// Example: 512 of 2048 bytes gives 25; totalSize is assigned just
    							// after the entity is built and before execute starts sending.
    							int progress = (int) ((float) num / totalSize * 100);
    							publishProgress(progress);
    						}
    					}
				 });
                       totalSize = upfile.length();
                   } catch (Exception e) {
                       e.printStackTrace();
                   }
               }
           }
           
	    return entity2;
    }

    @SuppressWarnings("unchecked")
	@Override
    protected HttpResponse doInBackground(HttpResponse... params) {
    	HttpResponse response = null;
    	if(!isCancelled()){
            HttpContext httpContext = new BasicHttpContext(); //声明HttpContext
         	httpClient = HttpUtil.createHttpClient(context);
         	try {
         		HttpUtil.doHttps(context, req.getUrl(), req.getPort(), httpClient, socketFactory, target, proxy, null);
         		postMethod = new HttpPost(req.getUrl());
			} catch (Exception e) {
				e.printStackTrace();
			}  
         	// If doHttps or the HttpPost constructor threw, postMethod is still null, nothing is
         	// sent and null is returned, which doCallback reports as failure.
         	if (postMethod instanceof HttpPost) {
		 		HttpPost hp = (HttpPost)postMethod;
		 		// A "checkindex" request is posted with headers only and no body.
		 		if( !req.getType().equals("checkindex")){
		 			fEntity =  getFileEntity(req.getIndex(),req.getFilePath());
		 			hp.setEntity(fEntity);
		 		}
		 		// getHttpReqHead appends to the request's own list, so each call adds another set
		 		// of headers.
		 		ArrayList<Header> headers = req.getHttpReqHead();
		 		postMethod.setHeaders(headers.toArray(new Header[headers.size()]));
    			try {
    				response = httpClient.execute(hp, httpContext);
    			} catch (Exception e) {
    				e.printStackTrace();
    			} 
    		}
    	}
    	return response;
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        if (mCallBack != null) {
        	if( req.getType().equals("checkindex")){
        		mCallBack.update(values[0]);
        	}else{
        		// For real uploads, a task that DocUploadBiz no longer holds is cancelled instead
        		// of reporting progress.
        		boolean postExists = DocUploadBiz.getInstance().isPostExist(this);
        		if ( postExists ){
        			mCallBack.update(values[0]);
        		} else {
        			setCanceled(true);
        		}
        	}
            
        }
    }

    @Override
    protected void onPostExecute(HttpResponse httpResponse) {
    	// Checked before removeUpload, because the removal would make this check false.
    	boolean postExists = DocUploadBiz.getInstance().isPostExist(this);
    	DocUploadBiz.getInstance().removeUpload(this);
    	if(isCanceled){
    		setCanceled(true);
    		doCallback(httpResponse, false);
    		return;
    	}
    	if( req.getType().equals("checkindex")){
    		doCallback(httpResponse,false);
    	} else {
	    	if ( postExists ){
	    		doCallback(httpResponse,false);
	    	} else {
	    		setCanceled(true);
	    	}
    	}
    }

    /**
     * isCancel only suppresses onFailure for a null response; a non-null response is reported
     * either way, with 300 and above counted as failure.
     */
    private void doCallback(HttpResponse httpResponse,boolean isCancel) {
        if (mCallBack != null) {
            if (httpResponse != null) {
                StatusLine line = httpResponse.getStatusLine();
                if (line.getStatusCode() >= 300) {
                    mCallBack.onFailure();
                } else {
                    mCallBack.onSuccess(httpResponse);
                }
            } else {
            	if(!isCancel){
            		mCallBack.onFailure();
            	}
            }
        }
    }
    
    @Override
    protected void onCancelled(HttpResponse httpResponse) {
    	DocUploadBiz.getInstance().removeUpload(this);
    	setCanceled(true);
    	doCallback(httpResponse,true);
    }

    public void setCallBack(CallBack callBack) {
        mCallBack = callBack;
    }

    public interface CallBack {

        public void onSuccess(HttpResponse httpResponse);

        public void onFailure();

        public void onAbort();

        public void update(Integer progress);

    }

}
