/*
 * Forwards the shop id, date-time and print-receipt flag to getGalneZaDetail and returns the
 * repository's Result unchanged.
 */
package com.fensaren.module_webview.view_model

import com.fensaren.data.change_schedule.model.GalneZaModel

suspend fun printGalneZaCoroutine(
    viewModel: CommonWebViewViewModel,
    shopId: String,
    dateTime: String,
    printReceipt: Boolean
): Result<GalneZaModel?> {
    return viewModel.changeScheduleRepository.getGalneZaDetail(
        shopId,
        dateTime,
        printReceipt
    )
}
