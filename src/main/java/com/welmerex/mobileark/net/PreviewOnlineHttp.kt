/*
 * Builds the address of the online preview service from the configured server URL, keeping only
 * its scheme and host, then adding the target url and zoom factor as query parameters.
 */
package com.welmerex.mobileark.net

import android.support.annotation.FloatRange
import com.welmerex.mobileark.model.GlobalSet
import com.welmerex.util.StringUtil

class PreviewOnlineHttp {

    companion object {

        fun preview(url: String, @FloatRange(from = 0.0, to = 5.0) room: Float): String {

            // BCS_URL wins whenever it is non-empty, whatever BCSSSL_URL holds; BCSSSL_URL is used
            // only when BCS_URL is empty.
            var bcs_url = if (StringUtil.isNotEmpty(GlobalSet.BCS_URL) && StringUtil.isNotEmpty(GlobalSet.BCSSSL_URL))
                GlobalSet.BCS_URL
            else if (StringUtil.isNotEmpty(GlobalSet.BCS_URL))
                GlobalSet.BCS_URL
            else
                GlobalSet.BCSSSL_URL

            // first "/" after the scheme separator ends the host part
            val index = bcs_url.indexOf("/", 8)

            bcs_url = bcs_url.substring(0, index)

            return bcs_url + "/service/preview?url=" + url + "&zoom=" + room
        }
    }
}
