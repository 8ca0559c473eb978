/*
 * Sends one payment record's texts to a given printer through the bill view model's printer
 * repository, tagged with the current shop id and the record's checkout id. If the repository
 * invokes its callback with a string, the shared flag becomes true, so the caller can check it
 * after printing.
 */
package com.fensaren.module_checkout.view_model

import com.fensaren.module_common.utils.ShopUtil
import com.fensaren.data.order.model.detail_v2.PayRecord
import com.fensaren.export_db.entity.KitchenSetting
import com.fensaren.export_db.entity.PrinterEntity
import kotlin.jvm.internal.Ref

class PrintPayRecordCoroutine(
    private val model: BillViewModel,
    private val record: PayRecord,
    private val firstText: String,
    private val secondText: String,
    private val flag: Ref.BooleanRef,
) {
    // The string argument is not used; the remaining print options keep their defaults.
    suspend operator fun invoke(
        it: Int,
        it2: String,
        it3: PrinterEntity,
        it4: KitchenSetting
    ) {
        // The integer argument is forwarded as the brand id.
        model.printerRepository.queryContentAndPrint(
            shopId = ShopUtil.getShopId(model.shopRepository),
            content1 = firstText,
            content3 = secondText,
            orderId = record.checkout_record_id,
            printer = it3,
            brandId = it,
            kitchenSetting = it4,
            callBack = MarkFlagOnStringAction(flag)
        )
    }
}
