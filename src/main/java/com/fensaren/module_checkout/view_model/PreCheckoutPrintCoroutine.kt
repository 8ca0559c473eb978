/*
 * Prints a pre-checkout slip on one printer in two steps. It first queues a "pre_checkout" print
 * task through PrintTaskSender. It then asks the view model's printer repository to print the
 * slip, passing a callback that may flag the payment as abnormal. The Ref holders are shared with
 * the caller, so their values are read when invoke runs, not when the object is built.
 */
package com.fensaren.module_checkout.view_model

import com.fensaren.data.online_pay.model.PreCheckoutModel
import com.fensaren.export_db.entity.KitchenSetting
import com.fensaren.export_db.entity.PrinterEntity
import com.fensaren.module_common.utils.ShopUtil
import kotlin.jvm.internal.Ref
import printer.PrinterClient
import printtask.PrintTaskSender

internal class PreCheckoutPrintCoroutine(
    private val vm: BillViewModel,
    private val recordKey: String,
    private val elementHolder: Ref.ObjectRef<String?>,
    private val preCheckoutModel: PreCheckoutModel,
    private val abnormalFlag: Ref.BooleanRef,
    private val abnormalFlag2: Ref.BooleanRef,
) : suspend (Int, String, PrinterEntity, KitchenSetting?) -> Unit {
    override suspend fun invoke(
        printerType: Int,
        printSetting: String,
        printer: PrinterEntity,
        kitchenSetting: KitchenSetting?,
    ) {
        val shopId = ShopUtil.resolveShopId(vm.shopRepository)
        // The queued task has an empty order id and printer id and an error limit of zero, so the
        // record key, printer type and settings are what identify it.
        PrintTaskSender.sendTask(
            shop_id = shopId,
            order_id = "",
            record_id = recordKey,
            print_type = "pre_checkout",
            printer_type = printerType,
            printer_id = "",
            error_limit_count = 0,
            print_setting = printSetting,
        )
        val printerRepository = vm.printerRepository
        val shopId2 = ShopUtil.resolveShopId(vm.shopRepository)
        // This is read at call time, so a value the caller stores in the holder after construction
        // is the one passed on, and it may be null.
        val storeRecordId = elementHolder.element
        val preCheckoutRecordId = preCheckoutModel.preCheckoutRecordId
        val realMidId = PrinterClient.getMidId()
        // Whether the payment is flagged depends on the model and the two shared flags as they
        // stand when the repository calls back.
        val callback: (String) -> Unit = { message ->
            markAbnormalPayment(preCheckoutModel, abnormalFlag, abnormalFlag2, vm, message)
        }
        printerRepository.printPreCheckout(
            shopId2,
            recordKey,
            storeRecordId = storeRecordId,
            preCheckoutRecordId = preCheckoutRecordId,
            printer = printer,
            printerType = printerType,
            kitchenSetting = kitchenSetting,
            callback = callback,
            midId = realMidId,
        )
    }

    companion object {
        // Marks the payment as abnormal when the pre-checkout is abnormal and either flag is set.
        @JvmStatic
        fun markAbnormalPayment(
            model: PreCheckoutModel,
            selectedOnce: Ref.BooleanRef,
            selectedTwice: Ref.BooleanRef,
            vm: BillViewModel,
            message: String,
        ) {
            // For example, if is_abnormal is true and only the second flag is set, paymentAbnormal
            // turns on. If is_abnormal is false, nothing changes, and this never sets the value
            // back to false.
            if (model.is_abnormal && (selectedOnce.element || selectedTwice.element)) {
                vm.paymentAbnormal.value = true
            }
        }
    }
}
