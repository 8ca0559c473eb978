/*
 * Prints a table's temporary code on one printer. It queries the print content in the app
 * language, then the shop's "temporary_table_code" receipt template. Both go to PrintLineFactory
 * for the requested copies. printTemporaryCode hands one such job per generated table to
 * PrinterHelper.printReceipts.
 */
package com.fensaren.module_table.view_model

import com.fensaren.module_common.utils.ShopUtil
import app.common.util.ToastUtil
import app.print.PrintLineFactory
import app.format.LanguageUtils
import app.print3.PrinterHelper
import com.fensaren.data.table.model.GenerateTableCodeModel
import com.fensaren.export_db.entity.KitchenSetting
import com.fensaren.export_db.entity.PrinterEntity
import com.fensaren.module_table.R

internal class PrintTemporaryCodeCoroutine(
    private val viewModel: TableViewModel,
    private val tableId: String,
    private val tableCode: String,
    private val tableNo: String,
) : suspend (Int, String, PrinterEntity, KitchenSetting?) -> Unit {
    override suspend fun invoke(
        copies: Int,
        codeType: String,
        printer: PrinterEntity,
        kitchenSetting: KitchenSetting?,
    ) {
        // If the content query fails, getOrNull yields null, so nothing is printed and no toast is
        // shown.
        viewModel.tableRepository
            .queryTemporaryCodePrintContent(tableCode, LanguageUtils.getAppLanguage(), ShopUtil.getShopId(viewModel.shopRepository)).getOrNull()?.also { mapModel ->
                val printerRepository = viewModel.printerRepository
                printerRepository.queryReceiptsTemplateDetail(
                    ShopUtil.getShopId(viewModel.shopRepository),
                    "temporary_table_code",
                )
                    .onSuccess { templateModel ->
                        ToastUtil.showSuccess(R.string.printer_printing)
                        // Exactly one data model is printed, with no other orders, and the table
                        // number is passed as the product name.
                        PrintLineFactory.parseAndPrint(
                            printerRepository = printerRepository,
                            printCopies = copies,
                            otherOrders = emptyMap(),
                            templateModel = templateModel,
                            printer = printer,
                            kitchenSetting = kitchenSetting,
                            printDataModels = listOf(mapModel),
                            productName = tableNo,
                        )
                    }
                    .onFailure {
                        ToastUtil.showNetworkError()
                    }
            }
    }
}

/**
 * Prints the temporary code of each generated table on the shop's receipt printers, then sends it
 * to cloud printing. A cloud print failure asks for a table refresh if a print step has reported.
 */
internal suspend fun TableViewModel.printTemporaryCode(model: GenerateTableCodeModel) {
    // These flags are shared by all tables in the loop, so an outcome reported for one table also
    // counts when a later table's cloud print fails.
    var isPrintError = false
    var isPrintSuccess = false
    model.items?.forEach {
        // Uses the last entry of table_code_list, giving an empty code when the list is missing or
        // empty.
        val tableCode = it.table_code_list?.lastOrNull()?.code.orEmpty()

        // The success callback only records success; the error callback also sets fetchFlagState
        // to true.
        PrinterHelper.printReceipts(
            "temporary_table_code",
            printerRepository.getUniversalReceiptPrinters(ShopUtil.getShopId(shopRepository)),
            true,
            { isPrintSuccess = true },
            { isPrintError = true; fetchFlagState.value = true },
            PrintTemporaryCodeCoroutine(this, it.table_id.orEmpty(), tableCode, it.table_num.orEmpty()),
        )

        tableRepository.evlaTraTemporaryCode(ShopUtil.getShopId(shopRepository), tableCode)
            .onSuccess {
                ToastUtil.showSuccess(R.string.printer_printing)
            }
            .onFailure {
                // Only flag a refresh when the printer already reported an outcome
                if (isPrintError || isPrintSuccess) {
                    // Toggling rather than setting to true makes the value change on every
                    // failure, even when it has fired before.
                    refreshTrigger = !refreshTrigger
                }
            }
    }
}
