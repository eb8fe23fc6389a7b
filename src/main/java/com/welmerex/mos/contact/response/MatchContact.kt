/*
 * Gson model of a match reply, holding a code, a message and the matched contacts.
 */
package com.welmerex.mos.contact.response

import com.google.gson.annotations.SerializedName

data class MatchContact(
    @SerializedName("code")
    val code: String,
    @SerializedName("list")
    val list: List<MatchContactData>,
    @SerializedName("message")
    val message: String
)
