/*
 * Offline printer record for Gson; JSON key printer_id fills printerId.
 */
package com.fensaren.module_printer.printer.model

import com.google.gson.annotations.SerializedName

data class OfflinePrinterModel(
    val name: String,
    @SerializedName("printer_id")
    val printerId: String,
)
