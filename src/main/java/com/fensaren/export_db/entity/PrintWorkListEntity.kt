/*
 * One print job of a printer, stored as a row of print_work_list: which printer, its status and
 * retry flag, the order it prints and when it was added. The print event is embedded as
 * CustomData columns.
 */
package com.fensaren.export_db.entity

import androidx.room.Embedded
import androidx.room.Entity

@Entity(tableName = "print_work_list", primaryKeys = ["printId", "printerSn"])
data class PrintWorkListEntity(
    var id: Int? = null,
    var shopId: String? = null,
    var printerSn: String? = null,
    var printerName: String? = null,
    var orderType: String? = null,
    var printId: String? = null,
    @Embedded
    var customData: CustomData? = null,
    var printWorkStatus: Int? = null,
    var printWorkFailRetry: Boolean? = null,
    var orderInfo: String? = null,
    var addWorkTime: String? = null,
    var addWorkTimestamp: Long = 0,
    var models: String? = null,
)
