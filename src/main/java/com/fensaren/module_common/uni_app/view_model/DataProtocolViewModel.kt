package com.fensaren.module_common.uni_app.view_model

import androidx.lifecycle.ViewModel
import app.format.LanguageUtils
import app.print3.PrinterHelper
import com.fensaren.data.printer.repository.PrinterRepository
import com.fensaren.data.shop.repository.ShopRepository
import com.fensaren.export_db.entity.PrinterEntity
import com.fensaren.module_common.utils.ShopUtil
import com.fensaren.project_common.net.TokenManager
import user.UserRepository

/**
 * The base of the view models that serve a web (uni-app) page: it answers the page's data
 * request with the signed-in user and shop, and prints on the shop's local receipt printers.
 */
abstract class DataProtocolViewModel(
    val userRepository: UserRepository,
    val shopRepository: ShopRepository,
    val printerRepository: PrinterRepository,
) : ViewModel() {

    /**
     * The data the page asks for on start: who is signed in, to which shop, with which token and
     * in which language. Read fresh on every call.
     */
    suspend fun getProtocolData(): Map<String, Any?> = mapOf(
        "token" to TokenManager.getToken(),
        "user_id" to userRepository.getUserId(),
        "shop_id" to ShopUtil.getShopId(shopRepository),
        "shop_name" to ShopUtil.getShopName(shopRepository),
        "language" to LanguageUtils.getAppLanguage(),
    )

    /**
     * Prints on the shop's connected receipt printers whose receipt settings carry [actionFilters]
     * as paper type; without [isFilterPrinter], connected printers with no setting for it print one
     * copy as well. [onPrinterReady] runs once per copy; [onSuccess] follows each printer's copies,
     * [onFailure] runs when no printer is configured or none could be connected.
     * [labelFilter] is the label the page gives the receipt; printers are chosen by [actionFilters].
     */
    suspend fun executePrint(
        shopIdValue: String,
        actionFilters: String,
        labelFilter: String,
        isFilterPrinter: Boolean = false,
        onSuccess: () -> Unit,
        onFailure: () -> Unit,
        onPrinterReady: suspend (PrinterEntity) -> Unit,
    ) {
        val printers = printerRepository.getUniversalReceiptPrinters(shopIdValue)
        PrinterHelper.printReceipts(
            actionFilters,
            printers,
            !isFilterPrinter,
            onFailure,
            onFailure,
        ) { copies, _, printer, _ ->
            repeat(copies) {
                onPrinterReady(printer)
            }
            onSuccess()
        }
    }
}
