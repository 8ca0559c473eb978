/*
 * Prints one shift settlement to a single printer, which is passed to invoke on each call. The
 * constructor fixes the settlement model, its SKU list and the MAC address, so one instance can be
 * invoked once per printer with the same data. The view model picks the printing path through
 * checkBitmapPrinter and also supplies the shop repository from which the shop name is read.
 */
package com.fensaren.module_webview.view_model

import com.fensaren.data.change_schedule.model.ProductSkuModel
import com.fensaren.data.change_schedule.model.GalneZaModel
import com.fensaren.export_db.entity.PrinterEntity
import printing.GalneZaPrinter
import com.fensaren.module_common.utils.ShopUtil
import app.printer.shift.GalneZaTemplate

class PintSettlementPrinterCoroutine(
    private val model: CommonWebViewViewModel,
    private val galneZaModel: GalneZaModel,
    private val shiftSkuList: List<ProductSkuModel>,
    private val macAddress: String,
) {
    suspend operator fun invoke(it: PrinterEntity) {

        // Negated test: false from checkBitmapPrinter selects GalneZaPrinter, and true
        // selects the template printer.
        if (!model.checkBitmapPrinter(it)) {
            // The shop name is looked up again on each invocation, not held by the instance.
            GalneZaPrinter.printGalneZa(
                galneZaModel,
                shiftSkuList,
                printerSn = it.sn,
                shopName = ShopUtil.getShopName(model.shopRepository),
                printerEntity = it,
                macAddress = macAddress,
            )
        } else {
            GalneZaTemplate.cnPrintGalneZa(
                galneZaModel,
                shiftSkuList,
                printerSn = it.sn,
                shopName = ShopUtil.getShopName(model.shopRepository),
                printerEntity = it,
                macAddress = macAddress,
            )
        }
    }
}
