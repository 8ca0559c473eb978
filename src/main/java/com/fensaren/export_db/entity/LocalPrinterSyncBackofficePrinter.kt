package com.fensaren.export_db.entity

import com.google.gson.annotations.SerializedName

/**
 * A printer of this device as it is synced to the back office: its address and when it was last
 * changed.
 */
data class LocalPrinterSyncBackofficePrinter(
    val sn: String = "",
    @SerializedName("update_at")
    val updateAt: Long = 0L,
)
