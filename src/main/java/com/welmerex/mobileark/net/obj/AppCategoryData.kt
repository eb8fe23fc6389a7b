/*
 * Category name paired with its resolved AppDataInfo objects rather than ids.
 */
package com.welmerex.mobileark.net.obj

data class AppCategoryData(val appDataList: List<AppDataInfo>,
                           val category: String)
