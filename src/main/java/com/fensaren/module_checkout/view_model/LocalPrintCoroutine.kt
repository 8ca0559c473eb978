/*
 * Logs a pre-checkout print request, then asks the printer repository to fetch content and print
 * it for one pre-checkout record. The bill text arrives through a shared Ref, so the value printed
 * is whatever the caller last stored there. The abnormal and retry flags are also shared Refs,
 * passed to the AbnormalPreCheckoutListener callback so it can report back to the caller.
 */
package com.fensaren.module_checkout.view_model

import com.fensaren.data.online_pay.model.PreCheckoutModel
import com.fensaren.export_db.entity.KitchenSetting
import com.fensaren.export_db.entity.PrinterEntity
import kotlin.jvm.internal.Ref
import app.printer.log2.PrinterLog
import com.fensaren.module_common.utils.ShopUtil

class LocalPrintCoroutine(
    private val billViewModel: BillViewModel,
    private val paperType: String,
    private val elementRef: Ref.ObjectRef<String>,
    private val preCheckoutModel: PreCheckoutModel,
    private val abnormalFlag: Ref.BooleanRef,
    private val retryFlag: Ref.BooleanRef
) {
    /**
     * printerEntity and kitchenSetting may be null and are passed through as is; copies is both
     * logged and used as the print copy count.
     */
    suspend fun create(copies: Int, printJob: String, printerEntity: PrinterEntity?, kitchenSetting: KitchenSetting?) {
        val logShopId = ShopUtil.getShopId(billViewModel.shopRepository)
        PrinterLog.sendLog(
            logShopId,
            "",
            paperType,
            "pre_checkout",
            copies,
            errorMessage = "",
            errorCode = 0,
            printJob = printJob
        )
        val repository = billViewModel.printerRepository
        val shopId = ShopUtil.getShopId(billViewModel.shopRepository)
        // Read after logging, at the moment the print is queued, so any value stored in the Ref
        // before this point is the one printed.
        val billData = elementRef.element
        // The pre-checkout record id is sent as the print's business number.
        val bizNo = preCheckoutModel.preCheckoutRecordId
        val callback = AbnormalPreCheckoutListener(
            preCheckoutModel,
            abnormalFlag,
            retryFlag,
            billViewModel
        )
        repository.queryContentAndPrint(
            shopId,
            paperType,
            localPrintData = billData,
            bizNo = bizNo,
            printerBean = printerEntity,
            copy = copies,
            kitchenPrintSetting = kitchenSetting,
            callback = callback
        )
    }
}
