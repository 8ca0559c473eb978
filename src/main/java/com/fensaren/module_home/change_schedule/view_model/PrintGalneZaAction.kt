/*
 * Prints a GalneZa report a given number of times after sending one report log entry for the
 * current shop. The settlement model, SKU list reference and report name are fixed at
 * construction. Each call then picks, copy by copy, between ShiftSettlementPrinter and
 * ShiftSettlementTemplate based on the view model's printer-availability check.
 */
package com.fensaren.module_home.change_schedule.view_model

import com.fensaren.data.change_schedule.model.ProductSkuModel
import com.fensaren.data.change_schedule.model.GalneZaModel
import com.fensaren.export_db.entity.KitchenSetting
import com.fensaren.export_db.entity.PrinterEntity
import kotlin.jvm.internal.Ref
import printer.ShiftSettlementPrinter
import app.printer.log2.PrinterLog
import com.fensaren.module_common.utils.ShopUtil
import template.ShiftSettlementTemplate

/**
 * skuListRef.element is read for every copy rather than captured here, so the list assigned to the
 * reference by print time is the one printed.
 */
class PrintGalneZaAction(
    private val viewModel: ShiftViewModel,
    private val settlementModel: GalneZaModel,
    private val skuListRef: Ref.ObjectRef<List<ProductSkuModel>>,
    private val reportName: String
) {
    /**
     * The log records count as the print count and shopName as its message; a count of zero or
     * less still logs once but prints nothing.
     */
    suspend operator fun invoke(
        count: Int, shopName: String, printerEntity: PrinterEntity, setting: KitchenSetting
    ) {
        // Retrieve the shop ID
        val shopId = ShopUtil.getShopId(viewModel.shopRepository)

        // Send a log for the report
        PrinterLog.sendLog(
            shopId = shopId,
            orderNo = "",
            orderId = "",
            type = "report",
            printCount = count,
            errNo = "",
            status = 0,
            msg = shopName
        )

        // Iterate for printing based on the count
        for (i in 0 until count) {
            // The two printer kinds take the shop name and the given name in swapped positions
            if (viewModel.isPrinterAvailable(printerEntity)) {
                // Availability is checked again for each copy, so copies from one call can go down
                // different printing paths.
                ShiftSettlementPrinter.printGalneZa(
                    settlementModel,
                    skuListRef.element,
                    shopName,
                    ShopUtil.getShopName(viewModel.shopRepository),
                    printerEntity,
                    reportName
                )
            } else {
                ShiftSettlementTemplate.printGalneZa(
                    settlementModel,
                    skuListRef.element,
                    ShopUtil.getShopName(viewModel.shopRepository),
                    shopName,
                    printerEntity,
                    reportName
                )
            }
        }
    }
}
