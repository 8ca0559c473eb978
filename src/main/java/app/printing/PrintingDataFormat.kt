package app.printing

import app.print.PrintLine

/**
 * The nullable fields may be absent. copy() shares the same models list rather than duplicating
 * it.
 */
data class PrintingDataFormat(
    val models: MutableList<PrintLine>,
    val deviceSn: String,
    val brand: String,
    val printWidth: Int,
    val connectType: String,
    val shopId: String,
    val orderId: String,
    val subOrderId: String,
    val taskId: String?,
    val count: Int?,
    val printMode: String?,
    val printerResolution: String?,
    val manuallyPaperWidthPx: Int
)
