/*
 * Gson-mapped category entry pairing a category name with its app ids.
 */
package com.welmerex.mobileark.net.obj

import com.google.gson.annotations.SerializedName

data class AppCategory(@SerializedName("appIdList") val appIdList: List<String>,
                       @SerializedName("category") val category: String)
