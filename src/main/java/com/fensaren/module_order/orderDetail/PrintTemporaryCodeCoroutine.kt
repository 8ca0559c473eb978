package com.fensaren.module_order.orderDetail

import com.blankj.utilcode.util.LanguageUtils
import com.fensaren.data.table.model.GenerateTableCodeListItemModel
import com.fensaren.data.table.model.GenerateTableCodeModel
import com.fensaren.module_order.R
import kotlin.jvm.internal.Ref
import app.print3.PrinterHelper
import com.fensaren.module_common.utils.ShopUtil
import app.common.util.ToastUtil

/**
 * Prints the temporary table code of each generated item and then hands the code to the
 * table repository. A failure there asks for a refresh if a print step has flagged it.
 */
class PrintTemporaryCodeCoroutine(
    private val model: GenerateTableCodeModel,
    private val viewModel: OrderDetailViewModel
) {

    suspend fun invoke() {
        // Both flags are shared by every item and cleared before each item is printed, so a flag
        // only counts for the item whose print raised it.
        val hasPrintError = Ref.BooleanRef()
        val needRefreshOnFail = Ref.BooleanRef()
        // A null item list prints nothing and marks nothing.
        model.items?.forEach { item: GenerateTableCodeListItemModel ->
            hasPrintError.element = false
            needRefreshOnFail.element = false
            val tempCode = item.table_code_list?.firstOrNull()?.code ?: ""
            // Applied language first, falling back to the app context language
            val language = (LanguageUtils.getAppliedLanguage() ?: LanguageUtils.getAppContextLanguage())?.language ?: "en"

            PrinterHelper.printReceipts(
                "temporary_table_code",
                viewModel.printerRepository.getPrinters(
                    ShopUtil.getShopId(viewModel.shopRepository)
                ),
                true,
                NoPrinterFlagAction(needRefreshOnFail),
                ConnectFailedFlagAction(hasPrintError),
                PrintTemporaryCodeFlow(viewModel, tempCode, language)
            )

            // Runs after printReceipts returns, whether or not a print callback raised a flag.
            val result = viewModel.tableRepository.evlaTraTemporaryCode(
                ShopUtil.getShopId(viewModel.shopRepository),
                tempCode
            )
            if (result.isSuccess) {
                ToastUtil.showPlainRes(R.string.printer_printing)
            }
            // A refresh is requested only when marking fails and one of the print callbacks has
            // set a flag.
            result.exceptionOrNull()?.let {
                if (hasPrintError.element || needRefreshOnFail.element) {
                    viewModel.printerErrorDialogState.value = true
                }
            }
        }
    }
}
