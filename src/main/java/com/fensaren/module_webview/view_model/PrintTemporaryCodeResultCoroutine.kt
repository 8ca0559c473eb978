/*
 * Hands the shop id and temporary table info to evlaTraTemporaryCode and returns its Result
 * unchanged.
 */
package com.fensaren.module_webview.view_model

suspend fun printTemporaryCodeResultCoroutine(
    viewModel: CommonWebViewViewModel,
    shopId: String,
    temporaryTableInfo: String
): Result<Boolean> {
    return viewModel.tableRepository.evlaTraTemporaryCode(shopId, temporaryTableInfo)
}
