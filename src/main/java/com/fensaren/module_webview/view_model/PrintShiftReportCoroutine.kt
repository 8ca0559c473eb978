/*
 * Delegates to evlaTraShiftDetail with the shop, printer and item list, returning its Result as
 * is.
 */
package com.fensaren.module_webview.view_model

suspend fun printShiftReportCoroutine(
    viewModel: CommonWebViewViewModel,
    shopId: String,
    printerId: String,
    items: List<String>,
): Result<Boolean> {
    return viewModel.changeScheduleRepository.evlaTraShiftDetail(
        shopId,
        printerId,
        items
    )
}
