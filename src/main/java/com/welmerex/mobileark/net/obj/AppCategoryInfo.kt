/*
 * Gson-mapped server reply holding the category list plus result code and message; json has no
 * SerializedName, so Gson maps it by its own field name.
 */
package com.welmerex.mobileark.net.obj

import com.google.gson.annotations.SerializedName

data class AppCategoryInfo(@SerializedName("appCategory") val appCategory: List<AppCategory>,
                           @SerializedName("resultcode") val resultcode: String,
                           @SerializedName("resultmessage") val resultmessage: String,
                           var json: String)
