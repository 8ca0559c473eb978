package com.fensaren.module_webview.view_model

import android.content.Context
import app.common.util.CashBoxHelper
import com.fensaren.module_common.utils.ShopUtil
import app.common.util.ToastUtil
import app.print3.PrinterHelper

/**
 * Opens the drawer by three routes in turn: the local helper, the receipt printers, then the
 * repository.
 */
suspend fun openCashBox(context: Context, viewModel: CommonWebViewViewModel) {
    ToastUtil.showLoading()
    CashBoxHelper.openCashBox(context)

    // Opens the drawer through the shop's receipt printers as well as through the server
    PrinterHelper.instance.openCashBox(
        viewModel.printerRepository.getUniversalReceiptPrinters(
            ShopUtil.getShopId(viewModel.shopRepository)
        )
    )
    // The shop id is looked up again rather than reused from the printer call.
    viewModel.cashBoxRepository.openCashBox(ShopUtil.getShopId(viewModel.shopRepository))
}
