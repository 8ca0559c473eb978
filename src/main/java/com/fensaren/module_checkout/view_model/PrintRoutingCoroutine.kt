/*
 * Builds a suspend callback for kitchen printing bound to one pay record. Each call prints a
 * ticket to the given printer at the given position, using a fresh ticket id, and ignores its
 * String argument.
 */
package com.fensaren.module_checkout.view_model

import app.printer.TicketIdGenerator
import com.fensaren.data.order.model.detail_v2.PayRecord
import com.fensaren.export_db.entity.KitchenSetting
import com.fensaren.export_db.entity.PrinterEntity
import com.fensaren.module_common.utils.ShopUtil
import kotlin.jvm.internal.Ref

/**
 * printedFlag is shared with the caller and is only ever set to true, when the repository's print
 * callback fires. After all calls, it shows whether any ticket reported back.
 */
fun BillViewModel.kitchenPrintAction(
    payRecord: PayRecord,
    firstText: String,
    secondText: String,
    printedFlag: Ref.BooleanRef,
): suspend (Int, String, PrinterEntity, KitchenSetting) -> Unit = { pos, _, printerEntity, kitchenSetting ->
    val repository = printerRepository
    val shopName = ShopUtil.getShopName(shopRepository)
    val checkoutRecordId = payRecord.checkout_record_id
    val ticketId = TicketIdGenerator.generateCode2222()
    repository.printKitchenTicket(
        shopName,
        firstText,
        secondText = secondText,
        checkoutRecordId = checkoutRecordId,
        printerEntity = printerEntity,
        pos = pos,
        kitchenSetting = kitchenSetting,
        callback = { _: String -> printedFlag.element = true },
        ticketId = ticketId,
    )
}
