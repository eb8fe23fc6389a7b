/*
 * Builds the parameters for a POST contact request whose method is
 * mapps.contact.online.fuzzymatch. The init block sets format, version, language and method.
 * Callers add more keys through put, and put can overwrite those defaults. Responses are typed as
 * MatchFrequentContactResponse.
 */
package com.welmerex.mos.contact.request

import com.welmerex.mobileark.model.Global
import com.welmerex.mos.connect.FhContactRequest
import com.welmerex.mos.contact.response.MatchFrequentContactResponse

class MatchFrequentContactMemberRequest : FhContactRequest<MatchFrequentContactResponse> {

    private val mTextParams = HashMap<String, String>()

    init {
        mTextParams["format"] = "json"
        mTextParams["v"] = "1.0"
        // Language comes from the app context's locale. "en" gives "1", while "zh" and every other
        // language give "0".
        val language=Global.getInstance().context.getResources().getConfiguration().locale.language;
        if ("zh".equals(language, ignoreCase = true)) {
            mTextParams["language"] = "0";
        } else if ("en".equals(language, ignoreCase = true)) {
            mTextParams["language"] ="1";
        } else {
            mTextParams["language"] = "0";
        }

        mTextParams["method"] = "mapps.contact.online.fuzzymatch"
    }


    fun put(key: String, value: String) {
        mTextParams[key] = value
    }

    override fun getApiMethodName(): String = "POST"

    /**
     * A new timestamp is read on each call, and setTimestamp ignores the value it is given.
     */
    override fun getTimestamp(): Long = System.currentTimeMillis()

    override fun toString(): String {
        return mTextParams.toString()
    }

    override fun check() {    }

    /**
     * Returns the live map, so later put calls change what this returns.
     */
    override fun getTextParams(): Map<String, String> = mTextParams

    override fun setTimestamp(timestamp: Long?) {}

    override fun getResponseClass(): Class<MatchFrequentContactResponse> = MatchFrequentContactResponse::class.java
}
