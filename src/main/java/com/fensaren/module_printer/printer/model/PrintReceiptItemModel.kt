/*
 * Receipt print item for Gson: type plus printer names from printer_names, possibly null.
 */
package com.fensaren.module_printer.printer.model

import com.google.gson.annotations.SerializedName

data class PrintReceiptItemModel(
    /**
     * 打印项类型
     */
    val type: String,

    /**
     * 打印项中打印机名称
     */
    @SerializedName("printer_names")
    val printerName: List<String>?
)
