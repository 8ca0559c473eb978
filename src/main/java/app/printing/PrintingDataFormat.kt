/*
 * Bundles the models to print with the target printer's settings and the order identifiers for one
 * print job. Data-class copies share the same mutable models list, so changing it through one copy
 * shows in all of them.
 */
package app.printing

import com.fensaren.data.printer.common_template.CommonPrintModel

data class PrintingDataFormat(
    val models: MutableList<CommonPrintModel>,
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
    val manuallyPaperWidthPx: Int,
    val tableInfo: String? = null,
)
