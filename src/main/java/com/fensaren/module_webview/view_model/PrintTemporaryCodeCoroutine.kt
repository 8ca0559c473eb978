/*
 * Fetches the shop's "temporary_table_code" receipt template, prints the given data with it on the
 * given printer and shows a toast either way.
 */
package com.fensaren.module_webview.view_model

import app.common.util.ToastUtil
import app.print.PrintLineFactory
import com.fensaren.export_db.entity.PrinterEntity
import com.fensaren.module_webview.R

suspend fun printTemporaryCodeCoroutine(
    viewModel: CommonWebViewViewModel,
    shopId: String?,
    printData: Map<String, Any?>,
    printer: PrinterEntity?
) {
    // A null shopId becomes an empty string rather than skipping the query.
    val result = viewModel.printerRepository.queryReceiptsTemplateDetail(
        shopId.orEmpty(),
        "temporary_table_code"
    )
    if (result.isSuccess) {
        PrintLineFactory.parseAndPrint(
            viewModel.printerRepository,
            1,
            mapOf(),
            result.getOrThrow(),
            printer,
            null,
            listOf(printData)
        )
        ToastUtil.showTextRes(R.string.printer_printing)
    }
    // A Result is either success or failure, so exactly one toast shows.
    if (result.exceptionOrNull() != null) {
        ToastUtil.showFailure()
    }
}
