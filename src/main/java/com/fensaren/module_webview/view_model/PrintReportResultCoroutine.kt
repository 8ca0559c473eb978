/*
 * Asks the cloud printer repository for a start-to-end report and returns its Result.
 */
package com.fensaren.module_webview.view_model

import app.format.LanguageUtils

class PrintReportResultCoroutine(
    private val model: CommonWebViewViewModel,
    private val macAddress: String,
    private val start: Long,
    private val end: Long,
    private val orderCategories: List<String>,
) {
    suspend operator fun invoke(): Result<Any?> {
        return model.cloudPrinterRepository.newPrintReport(
            macAddress,
            start,
            end,
            LanguageUtils.getAppLanguage(),
            orderCategories,
            true
        )
    }
}
