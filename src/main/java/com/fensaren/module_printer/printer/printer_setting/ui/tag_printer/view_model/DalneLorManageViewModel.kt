/*
 * Shows the current shop's tag printers and keeps their connection state up to date. initialize
 * runs the USB serial migration and then loads the printers from the repository into the
 * observable printers list. Loading then starts one connection pass over every printer, and each
 * printer's own printerStatus is updated through success and error callbacks. refreshPrinters
 * repeats the load and the connection pass without the migration. testPrint connects one printer
 * and prints a test tag only once the connection succeeds.
 */
package com.fensaren.module_printer.printer.printer_setting.ui.tag_printer.view_model

import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.fensaren.data.printer.repository.PrinterRepository
import com.fensaren.data.shop.repository.ShopRepository
import com.fensaren.export_db.entity.PrinterEntity
import com.fensaren.module_common.utils.ShopUtil
import com.fensaren.module_printer.printer.printer_setting.PrinterSettingMigrator
import com.fensaren.project_common.new_printer.PrinterConnectType
import com.fensaren.project_common.new_printer.PrinterConnectionManager
import com.fensaren.project_common.new_printer.PrinterStatus
import com.fensaren.project_common.new_printer.connectStatus.PrinterStatusManager
import com.fensaren.project_common.new_printer.model.PrintDataModel
import com.fensaren.project_common.new_printer.model.PrinterInfoModel
import com.fensaren.project_common.new_printer.model.getTagPrintTestData
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import user.UserRepository
import ext.orFalse

class DalneLorManageViewModel(
    private val shopRepository: ShopRepository,
    private val printerRepository: PrinterRepository,
    private val userRepository: UserRepository,
    private val usbPrinterSnMigrator: PrinterSettingMigrator
) : ViewModel() {
    /**
     * Compose state list that loadPrinters replaces as a whole; the connection callbacks change
     * each entry's printerStatus in place rather than replacing the entry.
     */
    val printers = mutableStateListOf<PrinterEntity>()
    /**
     * Set true at the start of each connection pass and false 500 ms after the loop that issues
     * the connection requests returns.
     */
    val loading = mutableStateOf(false)

    /**
     * Both calls run in one coroutine, so loadPrinters starts only after migrateUsbSerials
     * returns.
     */
    fun initialize() {
        viewModelScope.launch {
            usbPrinterSnMigrator.migrateUsbSerials()
            loadPrinters()
        }
    }

    /**
     * Clear followed by addAll replaces the list, so printers removed from the shop disappear; an
     * empty result leaves the list empty, and the connection pass then only toggles loading.
     */
    private suspend fun loadPrinters() {
        val shopId = ShopUtil.resolveShopId(shopRepository)
        val printerList = printerRepository.getPrinters(shopId)
        printers.apply {
            clear()
            addAll(printerList)
        }
        // Launches a separate coroutine, so loadPrinters returns without waiting for any
        // connection.
        connectAllPrinters()
    }

    private fun connectAllPrinters() {
        viewModelScope.launch {
            loading.value = true
            val snapshot = printers.toList()
            // The loop runs on the IO dispatcher, so the connection calls for all printers are
            // issued off the main thread.
            withContext(Dispatchers.IO) {
                snapshot.forEach { printer ->
                    PrinterConnectionManager.connectAsync(
                        printerInfo = PrinterInfoModel(
                            printer.sn,
                            PrinterConnectType.valueOfSafe(printer.printer_type, printer.sn),
                            printer.printer_brand,
                            "tspl",
                            printerMode = printer.printer_mode
                        ),
                        connectAndClose = false,
                        onSuccess = {
                            printer.printerStatus.value = PrinterStatus.connected
                        },
                        onFail = {
                            printer.printerStatus.value = PrinterStatus.disconnected
                        }
                    )
                    // Records the display name under the printer's sn; if two entries share an sn,
                    // the later entry's name wins.
                    PrinterStatusManager.getInstance()
                        .printerNames[printer.sn] = printer.name
                }
            }
            // Keeps loading visible for at least half a second after the requests are issued.
            delay(500)
            loading.value = false
        }
    }

    /**
     * Skips the migration, so it only reloads the list and starts a new connection pass.
     */
    fun refreshPrinters() {
        viewModelScope.launch {
            loadPrinters()
        }
    }

    /**
     * Connects again even if the printer is already connected. The test tag uses the printer's
     * feed_length and print_width. The logo and QR code are included only when isPrintQrCode
     * converts to true. If the connection fails, the printer is marked disconnected and nothing is
     * printed.
     */
    fun testPrint(printer: PrinterEntity) {
        viewModelScope.launch {
            withContext(Dispatchers.IO) {
                PrinterConnectionManager.connectAsync(
                    printerInfo = PrinterInfoModel(
                        printer.sn,
                        PrinterConnectType.valueOfSafe(printer.printer_type, printer.sn),
                        printer.printer_brand,
                        "tspl",
                        printerMode = printer.printer_mode
                    ),
                    connectAndClose = false,
                    onSuccess = {
                        printer.printerStatus.value = PrinterStatus.connected
                        // Once connected, print a test tag on it
                        PrinterConnectionManager.sendData(
                            printerInfo = PrinterInfoModel(
                                printer.sn,
                                PrinterConnectType.valueOfSafe(printer.printer_type, printer.sn),
                                printer.printer_brand,
                                "tspl",
                                printerMode = printer.printer_mode
                            ),
                            data = PrintDataModel(
                                data = getTagPrintTestData(
                                    paperLength = printer.feed_length,
                                    paperWidth = printer.print_width,
                                    printLogoAndQr = printer.isPrintQrCode.orFalse()
                                )
                            )
                        )

                    },
                    onFail = {
                        printer.printerStatus.value = PrinterStatus.disconnected
                    }
                )
            }
        }
    }
}
