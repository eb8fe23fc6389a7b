/*
 * Gson model of one matched contact. It maps snake_case JSON keys such as user_id and
 * real_username to Kotlin properties.
 */
package com.welmerex.mos.contact.response

import com.google.gson.annotations.SerializedName

data class MatchContactData(
    @SerializedName("distance")
    val distance: Int,
    @SerializedName("im_account")
    val imAccount: String,
    @SerializedName("phone")
    val phone: String,
    @SerializedName("user_id")
    val userId: String,
    @SerializedName("username")
    val username: String,
    @SerializedName("real_username")
    val realusername: String
)
