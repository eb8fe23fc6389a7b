/*
 * Request event asking the server for the categories of the locally known apps, sent with a
 * "GETAPPCATEGORY" cmd header and a JSON body holding version "3.0" and the app ids.
 */
package com.welmerex.mobileark.net.event.app

import com.welmerex.mobileark.manager.AppManager
import com.welmerex.mobileark.net.event.BaseRequest
import org.apache.http.Header
import org.apache.http.message.BasicHeader
import org.json.JSONArray
import org.json.JSONException

class GetAppCategoryInfoEvent : BaseRequest(12313) {
    override fun getHttpReqHead(): ArrayList<Header> {
        // The base call runs first, so the cmd header is added to the inherited headList.
        super.getHttpReqHead()
        headList.add(BasicHeader("cmd", "GETAPPCATEGORY"))
        return headList
    }

    override fun getHttpReqBody(): String {
        super.getHttpReqBody()
        var buffer = StringBuffer()
        try {
            json.put("version", "3.0");
        } catch (e: JSONException) {
            e.printStackTrace()
        }
        // The same argument 1 is passed to size and get, so the loop indices cover exactly the
        // list being counted; with size 0 the range is empty and appIdList is sent as [].
        val size = AppManager.getInstance().size(1)
        val jsonArray = JSONArray()
        for (i in 0..size - 1) {
            val appDataInfo = AppManager.getInstance().get(i, 1)
            jsonArray.put(appDataInfo.appid_)
        }
        json.put("appIdList", jsonArray)
        buffer.append(json.toString())
        return buffer.toString()
    }
}
