/*
 * One print job handed to a printer connection: the bytes to send and the ids that tie it to its
 * order and print task.
 */
package com.fensaren.project_common.new_printer.model

data class PrintDataModel(
    val data: ByteArray? = null,
    val printerTaskId: String? = null,
    val orderId: String? = null,
    val subOrderId: String? = null,
    val id: Long? = null,
    /** Whether the job's result is reported to the server (false for jobs with no models). */
    val reportPrintStatus: Boolean = true,
    /** Bytes that mark a reprinted ticket. */
    val orderNoData: ByteArray? = null,
)
