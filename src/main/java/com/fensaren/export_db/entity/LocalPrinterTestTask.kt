/*
 * Gson-mapped printer test request carrying shop, device, sn and system source, each defaulting to
 * an empty string.
 */
package com.fensaren.export_db.entity

import com.google.gson.annotations.SerializedName

data class LocalPrinterTestTask(
    @SerializedName("shop_id")
    val shopId: String = "",
    @SerializedName("device_id")
    val deviceId: String = "",
    val sn: String = "",
    @SerializedName("system_source")
    val systemSource: String = "",
)
