/*
 * Response for message 1081: the base class parses the HTTP response, then a successful result has
 * its raw JSON text read by Gson into an AppCategoryInfo that also keeps that text.
 */
package com.welmerex.mobileark.net.rsp.app

import com.welmerex.mobileark.net.obj.AppCategoryInfo
import com.welmerex.mobileark.net.rsp.BaseJsonResponseMsg
import com.google.gson.Gson

import org.apache.commons.lang.StringUtils
import org.apache.http.HttpResponse

class GetAppCategoryInfoRsp : BaseJsonResponseMsg() {
    var appCategoryInfo: AppCategoryInfo? = null

    init {
        msgno = 1081
    }

    override fun init(httpresponser: HttpResponse?) {
        super.init(httpresponser)
        // Success means resultcode is exactly "0"; a null or empty code fails, leaving
        // appCategoryInfo null.
        if (isOK()) {
            appCategoryInfo = Gson().fromJson<AppCategoryInfo>(strResult, AppCategoryInfo::class.java)
            appCategoryInfo?.json = strResult
        }
    }

    override fun isOK(): Boolean {
        return if (StringUtils.isNotEmpty(resultcode)) {
            "0" == resultcode
        } else false
    }
}
