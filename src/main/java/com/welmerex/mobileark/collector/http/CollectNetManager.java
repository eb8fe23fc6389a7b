/*
 * Runs each of four favourite-list server calls (get, search, add, delete) on a new background
 * thread and reports the outcome through the caller's Handler. Each call builds its own
 * DefaultFhClient for GlobalSet.MOSSSL_URL plus "/api" in "json" format and executes one request
 * object from the request package. The typed response goes into Message.obj. Any exception is
 * printed and turns obj into null. The methods return as soon as the thread starts, so the result
 * arrives later on the handler's looper.
 */
package com.welmerex.mobileark.collector.http;

import android.os.Handler;
import android.os.Message;

import com.welmerex.mobileark.collector.http.request.CollectAddReqest;
import com.welmerex.mobileark.collector.http.request.CollectDelReqest;
import com.welmerex.mobileark.collector.http.request.CollectGetReqest;
import com.welmerex.mobileark.collector.http.request.CollectSearchReqest;
import com.welmerex.mobileark.collector.http.response.CollectAddResponse;
import com.welmerex.mobileark.collector.http.response.CollectDelResponse;
import com.welmerex.mobileark.collector.http.response.CollectGetResponse;
import com.welmerex.mobileark.collector.http.response.CollectSearchResponse;
import com.welmerex.mobileark.collector.model.CollectItem;
import com.welmerex.mobileark.model.GlobalSet;
import com.welmerex.mos.connect.DefaultFhClient;

public class CollectNetManager {

    /**
     * Fetches the favourite list. The request reads its own sync timestamp from CollectDb, so the
     * caller supplies only the handler; the message obj is a CollectGetResponse or null.
     */
    public static void doGetCollect(final Handler hd){

        Thread t = new Thread() {
            public void run() {

                Message mes = new Message();
                // Built inside run, so every call gets a separate client object and none is reused
                // across threads.
                DefaultFhClient personalServer = new DefaultFhClient(GlobalSet.MOSSSL_URL+"/api",null,null,
                        "json",false);
                try {
                    // The request constructor also runs inside the try. A failure while reading
                    // Global, such as null person info, is therefore caught and reported as a null
                    // obj instead of crashing the thread.
                    CollectGetReqest req = new CollectGetReqest();
                    CollectGetResponse res = (CollectGetResponse) personalServer.execute(req);
                    mes.obj = res;

                }catch (Exception e){
                    mes.obj = null;
                    e.printStackTrace();
                }
                // Sent after the try/catch, so the handler gets exactly one message per call
                // whether it succeeded or not, and must check obj for null before casting it.
                hd.sendMessage(mes);
            }
        };
        t.start();
    }

    /**
     * con is sent as the search condition and count as the "from" value, with a fixed limit of 20;
     * for example, count 40 sends from "40".
     */
    public static void doSearchCollect(final String con,final int count,final Handler hd){

        Thread t = new Thread() {
            public void run() {

                Message mes = new Message();
                DefaultFhClient personalServer = new DefaultFhClient(GlobalSet.MOSSSL_URL+"/api",null,null,
                        "json",false);
                try {
                    // A null con is stored as a null "condition" value rather than rejected.
                    CollectSearchReqest req = new CollectSearchReqest(con,count);
                    CollectSearchResponse res = (CollectSearchResponse) personalServer.execute(req);
                    mes.obj = res;

                }catch (Exception e){
                    mes.obj = null;
                    e.printStackTrace();
                }
                hd.sendMessage(mes);
            }
        };
        t.start();
    }

    /**
     * The item's fields are copied into the request when it is built on the worker thread. A
     * picture is attached only if its path exists on disk at that moment.
     */
    public static void doAddCollect(final CollectItem item,final Handler hd){

        Thread t = new Thread() {
            public void run() {

                Message mes = new Message();
                DefaultFhClient personalServer = new DefaultFhClient(GlobalSet.MOSSSL_URL+"/api",null,null,
                        "json",false);
                try {
                    CollectAddReqest req = new CollectAddReqest(item);
                    // Assigned without a cast because CollectAddReqest declares its response type
                    // through UploadRequest<CollectAddResponse>.
                    CollectAddResponse res = personalServer.execute(req);
                    mes.obj = res;

                }catch (Exception e){
                    mes.obj = null;
                    e.printStackTrace();
                }
                hd.sendMessage(mes);
            }
        };
        t.start();
    }


    /**
     * id is sent as the "fid" parameter; the message obj is a CollectDelResponse or null.
     */
    public static void doDelCollect(final String id,final Handler hd){

        Thread t = new Thread() {
            public void run() {

                Message mes = new Message();
                DefaultFhClient personalServer = new DefaultFhClient(GlobalSet.MOSSSL_URL+"/api",null,null,
                        "json",false);
                try {
                    CollectDelReqest req = new CollectDelReqest(id);
                    CollectDelResponse res = (CollectDelResponse) personalServer.execute(req);
                    mes.obj = res;

                }catch (Exception e){
                    mes.obj = null;
                    e.printStackTrace();
                }
                hd.sendMessage(mes);
            }
        };
        t.start();
    }

}
