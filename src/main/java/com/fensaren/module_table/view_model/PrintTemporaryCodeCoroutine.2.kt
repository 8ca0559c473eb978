package com.fensaren.module_table.view_model

import com.blankj.utilcode.util.LanguageUtils
import com.fensaren.data.table.model.GenerateTableCodeModel
import com.fensaren.module_table.R
import app.printer.tag2.ShortIdGenerator
import app.print3.PrinterHelper
import com.fensaren.module_common.utils.ShopUtil
import app.common.util.ToastUtil

internal suspend fun TableViewModel.printTemporaryCode(model: GenerateTableCodeModel) {
    // Both flags span every item and are never reset, so one item's print outcome lets a later
    // item's failure trigger a refresh.
    var isPrintError = false
    var isPrintSuccess = false
    model.items?.forEach {
        // A missing list or code gives an empty code that is still printed and sent.
        val tableCode = it.table_code_list?.lastOrNull()?.code.orEmpty()
        // Uses "en" when neither source gives a language.
        val language = (LanguageUtils.getAppliedLanguage() ?: LanguageUtils.getAppContextLanguage())?.language ?: "en"
        val key = ShortIdGenerator.generateShortId()

        PrinterHelper.printReceipts(
            serviceId = "temporary_table_code",
            printers = printerRepository.getUniversalReceiptPrinters(ShopUtil.getShopId(shopRepository)),
            isPartialPrinting = true,
            onPrintSuccess = { isPrintSuccess = true },
            onPrintFailure = { isPrintError = true },
            content = { buildTemporaryCodeReceipt(tableCode, language, key) },
        )

        tableRepository.printTableCode(ShopUtil.getShopId(shopRepository), tableCode)
            .onSuccess {
                ToastUtil.showSuccess(R.string.printer_printing)
            }
            .onFailure {
                // Only flag a refresh when the printer already reported an outcome
                if (isPrintError || isPrintSuccess) {
                    fetchFlagState.value = true
                }
            }
    }
}
