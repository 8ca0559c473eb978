/*
 * Backs a printer settings screen with Compose state. It mirrors the shop's printer list,
 * reconnects each printer according to its brand and connection type, sends a selected printer to
 * a text or test handler, and syncs local printer configuration with the back office. onCreate
 * starts observing the printer list and the WebSocket hub, and initialize() then runs the serial
 * migration, reads Bluetooth state, refreshes and performs the one-time page sync. syncTipState
 * guards both sync paths so only one runs at a time. syncVersion lets a back-office event discard
 * the result of a page sync that is still in flight.
 */
package com.fensaren.module_printer.printer.printer_setting

import android.content.Context
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.print3.PrinterHelper
import app.print3.TestTemplate
import com.fensaren.data.printer.model.getCurrencyByStatus
import com.fensaren.data.printer.repository.PrinterRepository
import com.fensaren.data.printer.repository.fetchLocalPrinters
import com.fensaren.data.printer.repository.uploadLocalPrinters
import com.fensaren.data.shop.repository.ShopRepository
import com.fensaren.export_db.entity.LocalPrinterSyncBackofficePrinter
import com.fensaren.export_db.entity.PrinterEntity
import com.fensaren.module_common.ext.emitLogged
import com.fensaren.module_common.utils.ShopUtil
import com.fensaren.module_common.ws.WebSocketHub
import com.fensaren.module_printer.R
import com.fensaren.module_printer.printer.constant.SettingType
import com.fensaren.project_common.new_printer.PrinterConnectType
import com.fensaren.project_common.new_printer.PrinterConnectionManager
import com.fensaren.project_common.new_printer.PrinterStatus
import com.fensaren.project_common.new_printer.connectStatus.PrinterStatusManager
import com.fensaren.project_common.new_printer.model.PrinterInfoModel
import app.printer.shift.PrintTester
import app.utils.isNetworkSn
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import printer.navigation.PrinterRouter
import user.UserRepository
import event.AppEventHub
import com.fensaren.module_common.model.EventModel
import localprinter.LocalPrinterConfigManager
import app.common.util.ToastUtil
import ext.orFalse
import app.printer.BluetoothHelper
import app.printer2.PrinterConnectionService
import reporting.ErrorReporter
import java.util.concurrent.CancellationException

/**
 * Registered as a lifecycle observer so that onCreate can bind the printer LiveData to the
 * screen's owner; context is kept only to hand to the Star printer connection.
 */
class PrinterSettingViewModel(
    private val shopRepository: ShopRepository,
    private val printerRepository: PrinterRepository,
    private val localPrinterConfigManager: LocalPrinterConfigManager,
    private val userRepository: UserRepository,
    private val usbPrinterSnMigrator: PrinterSettingMigrator,
    val context: Context
): ViewModel(), DefaultLifecycleObserver {

    /**
     * Starts as "receipt_printer" and changes only through setPage.
     */
    val currentPage = mutableStateOf("receipt_printer")
    /**
     * Whether the printer page's dialogs show: connect failed (this one), connection type
     * (optionState), LAN tips (detailState) and Bluetooth tips (hintState).
     */
    val isSupportedState = mutableStateOf(false)
    /**
     * Filled in initialize from BluetoothHelper.refreshAdapter(), so it records whether Bluetooth was
     * switched on at that moment.
     */
    val bluetoothSupported = mutableStateOf(false)
    val bluetoothPermitted = mutableStateOf(false)
    val optionState = mutableStateOf(false)
    val detailState = mutableStateOf(false)
    val hintState = mutableStateOf(false)

    /**
     * Replaced wholesale on every LiveData emission, never patched item by item.
     */
    val printers = mutableStateListOf<PrinterEntity>()
    /**
     * True from the start of refreshPrinterList until 500 ms after the connect calls have been
     * issued.
     */
    val loadingState = mutableStateOf(false)
    /**
     * Set from loadConfig's hasChanged flag. It is cleared by a matching hub event, by a
     * successful manual sync, or by a page sync failure.
     */
    val syncingState = mutableStateOf(false)
    /**
     * Re-entry guard shared by syncLocalPrinterPage and syncLocalPrinters; while it is true,
     * either call returns at once.
     */
    val syncTipState = mutableStateOf(false)

    /**
     * Overwritten by each refreshPrinterList call; earlier jobs keep running.
     */
    private var refreshJob: Job? = null
    private var initJob: Job? = null
    private var hubJob: Job? = null
    /**
     * Makes the page sync run once per ViewModel, however often initialize is called.
     */
    private var initialSyncDone = false
    /**
     * Example: a page sync snapshots 3, a hub event during loadConfig raises it to 4, and the
     * stale hasChanged result is dropped.
     */
    private var syncVersion = 0

    override fun onCreate(owner: LifecycleOwner) {
        super.onCreate(owner)
        observePrinterList(owner)
        observeConnectionEvents()
    }

    override fun onDestroy(owner: LifecycleOwner) {
        super.onDestroy(owner)
    }

    /**
     * The shop id is read again for each event, so after a shop switch only events for the new
     * shop count.
     */
    fun observeConnectionEvents() {
        hubJob?.cancel()
        hubJob = viewModelScope.launch {
            WebSocketHub.events.collect { shopId ->
                val currentShopId = ShopUtil.resolveShopId(shopRepository)
                if (shopId == currentShopId) {
                    // Bumped before syncingState is cleared, so an in-flight page sync cannot
                    // later set it back to true.
                    syncVersion++
                    syncingState.value = false
                    ErrorReporter.report(
                        "LocalPrinterPageSync",
                        mapOf(
                            "reason" to "backoffice_sync_succeeded_tip_cleared",
                            "shopId" to currentShopId
                        ),
                        upload = true
                    )
                }
            }
        }
    }

    /**
     * Reloads the shop's local printer config and exposes whether it changed. It is a no-op while
     * either sync holds the guard.
     */
    private suspend fun syncLocalPrinterPage() {
        if (syncTipState.value) {
            return
        }
        syncTipState.value = true
        val syncRevision = syncVersion

        try {
            val shopId = ShopUtil.resolveShopId(shopRepository)
            val syncResult = localPrinterConfigManager.loadConfig(shopId)
            if (syncRevision == syncVersion) {
                syncingState.value = syncResult.hasChanged
            }
        } catch (exception: CancellationException) {
            throw exception
        } catch (exception: Exception) {
            syncingState.value = false
            ErrorReporter.report(
                "LocalPrinterPageSync",
                mapOf(
                    "reason" to "sync_unexpected_failure",
                    "error" to exception.javaClass.simpleName
                ),
                upload = true
            )
        } finally {
            // Releases the guard on every path, including cancellation.
            syncTipState.value = false
        }
    }

    /**
     * viewModelScope runs on the main dispatcher, which LiveData.observe requires. The shop id is
     * resolved once, so the observer stays bound to that shop.
     */
    private fun observePrinterList(lifecycleOwner: LifecycleOwner) {
        viewModelScope.launch {
            val shopId = ShopUtil.resolveShopId(shopRepository)
            printerRepository.observePrinters(shopId).observe(lifecycleOwner) {
                // 在这里清除当前页存储的打印机状态值
                val printerStatusManager = PrinterStatusManager.instance
                // 显示获取到的数据
                printers.clear()
                printers.addAll(it)
                // Every emission also triggers a full reconnect pass, which reads the entities
                // from the repository again.
                refreshPrinterList()
                // 同步更新到双缓存
                it.forEach { entity ->
                    printerStatusManager.printerNames[entity.sn] = entity.name
                    printerStatusManager.printerRetryMap[entity.sn] = entity.isRetry.orFalse()
                }
            }
        }
    }

    fun setPage(page: String) {
        currentPage.value = page
    }

    /**
     * Issues a connect for each of the shop's printers and returns without waiting. The loop only
     * starts connections and does not await their results.
     */
    fun refreshPrinterList() {
        try {
            refreshJob = viewModelScope.launch {
                // Load the shop's printers, then reconnect each one off the main thread
                loadingState.value = true
                val shopId = ShopUtil.resolveShopId(shopRepository)
                val shopPrinters = printerRepository.getPrinters(shopId)
                withContext(Dispatchers.IO) {
                    shopPrinters.forEach {
                        // Universal printers with a network sn go over LAN with no-op callbacks
                        // and skip the USB and Bluetooth checks.
                        if (it.printer_brand == "universal") {
                            if (it.sn.isNetworkSn()) {
                                PrinterConnectionManager.connectAsync(PrinterInfoModel(it.sn, PrinterConnectType.lan), false, {},{})
                                return@forEach
                            }
                            // Already connected USB printers are left alone. Others are
                            // disconnected first so the reconnect starts from a clean state.
                            if(it.printer_type == "usb") {
                                if (PrinterConnectionService.isConnected(
                                        it.sn,
                                        it.printer_brand
                                    )
                                ) {
                                    return@forEach
                                }
                                PrinterConnectionService.disconnect(it.sn)
                                PrinterConnectionService.connectPrinterAsync(it)
                            } else if (it.printer_type == "bluetooth") {
                                if (PrinterConnectionService.isConnected(
                                        it.sn,
                                        it.printer_brand
                                    )
                                ) {
                                    return@forEach
                                }
                                PrinterConnectionService.disconnect(it.sn)
                                // Only a bonded device whose address equals the sn is synced. If
                                // none matches, or the bonded list is null, nothing happens.
                                BluetoothHelper.getBondedDevices()?.forEach { device ->
                                    if (device.address == it.sn) {
                                        PrinterConnectionService.connectBluetooth(device) {}
                                    }
                                }
                            }
                        } else if (it.printer_brand == "star") {
                            PrinterConnectionService.connectStarPrinter(it, context)
                        } else {
                            // Brands with no registered connection yield null and are skipped.
                            PrinterConnectionService.findConnection(it.printer_brand)?.connect {}
                        }
                    }
                }
                // The connect calls only start work, so this fixed pause sets how long the spinner
                // stays up after they are issued.
                delay(500)
                loadingState.value = false
            }
        } catch (exception: Exception) {
        }
    }

    /**
     * Only universal printers need a connection step before connectPrinter; other brands go
     * straight to it.
     */
    fun onPrinterSelected(printer: PrinterEntity) {
        if (printer.printer_brand == "universal") {
            if (printer.sn.isNetworkSn()) {
                viewModelScope.launch {
                    withContext(Dispatchers.IO) {
                        // On success the status is set to connected before the handler runs. On
                        // failure it is marked disconnected and nothing is printed.
                        PrinterConnectionManager.connectAsync(PrinterInfoModel(printer.sn, PrinterConnectType.lan), false,
                            {
                                printer.printerStatus.value = PrinterStatus.connected
                                connectPrinter(printer)
                            }
                        ) {
                            printer.printerStatus.value = PrinterStatus.disconnected
                        }
                    }
                }
                return
            }
            if (printer.printer_type == "usb") {
                // Unlike the refresh pass, selection always drops and re-opens a USB connection,
                // even one that is already live.
                PrinterConnectionService.disconnect(printer.sn)
                PrinterConnectionService.connectPrinterAsync(printer, {
                    connectPrinter(printer)
                }) {
                    printer.printerStatus.value = PrinterStatus.disconnected
                }
                return
            }
            if (printer.printer_type == "bluetooth") {
                // With no permission, a request event is emitted and the tap ends there, so the
                // user has to select the printer again after granting it.
                if (!BluetoothHelper.hasConnectPermission()) {
                    viewModelScope.launch {
                        AppEventHub.eventFlow.emitLogged(EventModel("event_request_bluetooth_permission"))
                    }
                    ToastUtil.showPlainRes(R.string.print_authorize_bluetooth)
                    return
                }
                if (!BluetoothHelper.refreshAdapter()) {
                    ToastUtil.showPlainRes(R.string.turn_on_bluetooth_tips)
                    return
                }
                // An existing Bluetooth link is reused without reconnecting.
                if (PrinterConnectionService.isConnected(printer.sn, printer.printer_brand)) {
                    connectPrinter(printer)
                    return
                }
                // If no bonded device matches the sn, the tap has no effect and shows no message.
                BluetoothHelper.getBondedDevices()?.forEach { device ->
                    if (device.address == printer.sn) {
                        PrinterConnectionService.disconnect(printer.sn)
                        PrinterConnectionService.connectBluetooth(device) {
                            connectPrinter(printer)
                        }
                    }
                }
            }
        } else {
            connectPrinter(printer)
        }
    }

    private fun connectPrinter(printer: PrinterEntity) {
        viewModelScope.launch {
            val shopId = ShopUtil.resolveShopId(shopRepository)
            // A failed currency lookup gives null, which becomes an empty currency string for both
            // handlers.
            val customCurrency = printerRepository.getCustomCurrencySymbol(shopId).getOrNull()
            val currencyParam = customCurrency?.getCurrencyByStatus() ?: ""
            
            // Text-mode printers and the others go through different handlers
            if(printer.printer_mode == "text"){
                TestTemplate.printTest(printer.sn,printer, currencyParam)
            } else {
                PrintTester.printTest(printer.sn,printer, currencyParam)
            }
        }
    }

    /**
     * Fetches the back-office printer list and uploads it as a "manual_sync" overwrite. If the
     * upload changed any printers, it then reconnects them.
     */
    fun syncLocalPrinters() {
        if (syncTipState.value) {
            return
        }
        syncTipState.value = true

        viewModelScope.launch {
            val shopId = ShopUtil.resolveShopId(shopRepository)
            try {
                // A failed fetch throws here and ends in the sync_failed branch with a failure
                // toast.
                val response = printerRepository.fetchLocalPrinters(shopId).getOrThrow()
                // A missing info block or list becomes empty and is still uploaded.
                val printers = response.localPrinterInfo?.printerList.orEmpty()
                val localPrinters = printers
                    .filter { it.sn.isNotBlank() }
                    .map {
                        LocalPrinterSyncBackofficePrinter(
                            it.sn,
                            it.update_at
                        )
                    }
                val syncResult = printerRepository.uploadLocalPrinters(
                    shopId,
                    "manual_sync",
                    localPrinters,
                    printers
                )

                if (syncResult.isSuccess) {
                    syncingState.value = false
                    if (syncResult.printers.isNotEmpty()) {
                        try {
                            // Reconnect failures are only tracked. Both the callback and the
                            // caught exception leave the success toast in place.
                            PrinterHelper.autoConnectPrinter(syncResult.printers) {
                                ErrorReporter.report(
                                    "LocalPrinterManualSync",
                                    mapOf("reason" to "printer_reconnect_failed"),
                                    upload = true
                                )
                            }
                        } catch (exception: CancellationException) {
                            throw exception
                        } catch (exception: Exception) {
                            ErrorReporter.report(
                                "LocalPrinterManualSync",
                                mapOf(
                                    "reason" to "printer_reconnect_failed",
                                    "error" to exception.javaClass.simpleName
                                ),
                                upload = true
                            )
                        }
                    }
                    ErrorReporter.report(
                        "LocalPrinterManualSync",
                        mapOf(
                            "reason" to "sync_succeeded",
                            "updatedPrinterCount" to syncResult.printers.size
                        ),
                        upload = true
                    )
                    ToastUtil.showSuccess()
                } else {
                    ErrorReporter.report(
                        "LocalPrinterManualSync",
                        mapOf(
                            "reason" to "local_overwrite_failed",
                            "failReason" to syncResult.failReason
                        ),
                        upload = true
                    )
                    ToastUtil.showFailure()
                }
            } catch (exception: CancellationException) {
                throw exception
            } catch (exception: Exception) {
                ErrorReporter.report(
                    "LocalPrinterManualSync",
                    mapOf(
                        "reason" to "sync_failed",
                        "error" to exception.javaClass.simpleName
                    ),
                    upload = true
                )
                ToastUtil.showFailure()
            } finally {
                // The guard is released even after a failure or cancellation.
                syncTipState.value = false
            }
        }
    }

    /**
     * Steps run in order inside one coroutine, so the migration finishes before the Bluetooth
     * reads and the refresh.
     */
    fun initialize() {
        initJob = viewModelScope.launch {
            // 0、迁移历史 "USB" sn 为当前真实序列号（如果有）
            usbPrinterSnMigrator.migrateUsbSerials()
            // 1、更新蓝牙开关状态信息
            bluetoothSupported.value = BluetoothHelper.refreshAdapter()
            // 2、更新蓝牙权限状态信息
            bluetoothPermitted.value = BluetoothHelper.hasConnectPermission()
            // 3、重新刷新查询打印机列表
            refreshPrinterList()
            // The flag is set before the suspending sync, so a second initialize during the sync
            // cannot start another one.
            if (!initialSyncDone) {
                initialSyncDone = true
                // This runs right after the refresh is launched, without waiting for its reconnect
                // pass.
                syncLocalPrinterPage()
            }
        }
    }

    fun trackAddPrinter() {
        // Opens the add-printer settings route with an empty string and 1 as its remaining
        // arguments.
        PrinterRouter.openPrinterSettings(SettingType.ADD_PRINTER, "", 1)
    }
}
