/*
 * Gson-mapped task pairing a task id with its printer list; absent fields default to empty.
 */
package com.fensaren.export_db.entity

import com.google.gson.annotations.SerializedName

data class LocalPrinterSyncBackofficeTask(
    @SerializedName("task_id")
    val taskId: String = "",
    @SerializedName("printer_list")
    val printerList: List<LocalPrinterSyncBackofficePrinter> = emptyList(),
)
