/*
 * Response type that the fuzzy-match contact request declares for its results.
 */
package com.welmerex.mos.contact.response

import com.welmerex.mos.connect.FhContactResponse
import com.welmerex.mos.connect.mapping.Reader

class MatchFrequentContactResponse : FhContactResponse() {
    private val serialVersionUID = 8944888654436656461L

    var message: String? = null//数据信息

    var solution: String? = null//解决方案

    /**
     * Reads nothing from the reader, so message and solution keep whatever other code sets.
     */
    override fun parseReader(reader: Reader?): MatchFrequentContactResponse {
        return this
    }
}
