/*
 * Builds the GETMESSAGELIST request. The body carries only version "3.0" beside whatever the base
 * call placed in json. The headers add just the command, with no session cookie, unlike the notice
 * and image requests.
 */
package com.welmerex.mobileark.net.event;

import java.util.ArrayList;

import org.apache.http.Header;
import org.apache.http.message.BasicHeader;
import org.json.JSONException;

public class GetMessageListEvent extends BaseRequest {

     public GetMessageListEvent() {
         super(12321);
     }

     @Override
     public ArrayList<Header> getHttpReqHead() {
         super.getHttpReqHead();

         headList.add(new BasicHeader("cmd", "GETMESSAGELIST"));

         return headList;
     }

     @Override
     public String getHttpReqBody() {
         super.getHttpReqBody();

         StringBuffer sbbody = new StringBuffer();

         try {
             json.put("version", "3.0");
         } catch (JSONException e) {
             e.printStackTrace();
         }

         sbbody.append(json.toString());

         return sbbody.toString();
     }
 }
