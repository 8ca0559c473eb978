/*
 * Re-sends recent print work for a selected printer after reconnecting it, and keeps the shared
 * list of known printers current for the operator's shop. On lifecycle creation it observes the
 * shop's printer list and mirrors each update into the repository's pending list and its
 * serial-number map. It also auto-selects the first printer when none is chosen.
 * connectSelectedPrinter reads that state to pick a connection path, and a successful connect
 * re-queues the printer's completed work from the last two minutes via assemblyPrintTask.
 */
package com.fensaren.data.printer.work

import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import app.printing.PrintingDataFormat
import com.fensaren.data.printer.repository.PrinterRepository
import com.fensaren.export_db.entity.PrinterEntity
import com.fensaren.project_common.new_printer.PrinterConnectType
import com.fensaren.project_common.new_printer.PrinterConnectionManager
import com.fensaren.project_common.new_printer.model.PrinterInfoModel

import util.StringChecks

import app.printer2.PrinterService
import app.printer2.PrinterConnectionService

import kotlinx.coroutines.launch

import kotlinx.coroutines.Dispatchers

import user.UserRepository

import app.eventflow.ToastState

/**
 * Printer state lives in the repositories, not here: pendingWorks and printerEntities are written
 * through printerStatusRepository and read back through printStatusWorkListRepository.
 */
class PrintStatusViewModel(
    val printStatusWorkListRepository: PrintStatusWorkListRepository,
    private val printerRepository: PrinterRepository,
    private val printerStatusRepository: PrintStatusWorkListRepository,
    private val userRepository: UserRepository,
) :
    ViewModel(), DefaultLifecycleObserver {

    private var printersLiveData: LiveData<*>? = null

    /**
     * Fetches completed works for this shop and printer since the timestamp and replays each one.
     * Works with stored models are parsed and sent to PrinterService, others with customData are
     * emitted on the repository's eventFlow, and works with neither are skipped.
     */
    private suspend fun assemblyPrintTask(shopId: String, printSn: String, timestamp: Long) {
        val printWorkList = printerStatusRepository.queryCompletedPrintWorks(
            printerRepository.selvaRioDao, shopId, printSn, timestamp
        )
        for (pw in printWorkList) {
            if (!pw.models.isNullOrEmpty()) {
                val pfd: PrintingDataFormat =
                    Gson().fromJson(pw.models, object : TypeToken<PrintingDataFormat>() {}.type)
                // A missing count means one print, so count 3 sends the same models three times.
                val count = pfd.count ?: 1
                for (i in 0 until count) {
                    // An empty or null task id stays empty for every copy; a single copy keeps the
                    // id as is, while copies get an index suffix, so id "abc" with count 3 yields
                    // "abc_0", "abc_1" and "abc_2".
                    val taskId = if (pfd.taskId.isNullOrEmpty()) {
                        ""
                    } else {
                        if (count <= 1) {
                            pfd.taskId
                        } else {
                            pfd.taskId + "_" + i
                        }
                    }
                    // Resolution falls back to "180dpi" and the print mode to an empty string when
                    // the stored format leaves them null.
                    PrinterService.printModels(
                        pfd.models,
                        pfd.deviceSn,
                        pfd.brand,
                        pfd.printWidth,
                        pfd.connectType,
                        pfd.shopId,
                        pfd.orderId,
                        pfd.subOrderId,
                        taskId,
                        pw.addWorkTimestamp,
                        printMode = pfd.printMode ?: "",
                        printerResolution = pfd.printerResolution ?: "180dpi",
                    )
                }
            } else if (pw.customData != null) {
                // Suspends until the event is taken by the flow, so later works wait behind it.
                printerStatusRepository.getEventFlow().emit(pw)
            }
        }
    }


    /**
     * With nothing selected the serial number is empty, and with no matching pending work every
     * field below falls back to its default.
     */
    fun connectSelectedPrinter() {
        viewModelScope.launch(Dispatchers.IO) {
            val sn = printStatusWorkListRepository.getSelectedPrintSn().value ?: ""
            val selectedPrintWork = printStatusWorkListRepository.getPendingWorks().find { printWork ->
                printWork.sn == sn
            }
            // Non-network, non-tspl printers are only reconnected when they are usb printers
            if (!StringChecks.isIpAddress(sn) && selectedPrintWork?.printer_command_type != "tspl") {
                // Only an entry whose printer_type is "usb" is reconnected; any other stored
                // entry, or none, leaves this call doing nothing.
                if (printStatusWorkListRepository.getPrinterEntities()[sn]?.printer_type == "usb") {
                    printStatusWorkListRepository.getPrinterEntities()[sn]?.let {
                        // Drops the current link before connecting again, and on success replays
                        // recent work through retryRefreshPrintWork.
                        PrinterConnectionService.disconnect(sn)
                        PrinterConnectionService.connectPrinter(it,
                            onFail = null,
                            onSuccess = {
                                retryRefreshPrintWork(this@PrintStatusViewModel, sn)
                            })
                    }
                }
            } else {
                // Network addresses and tspl printers go through the connection manager,
                // defaulting to type "lan", brand "universal" and command type
                // "universal_receipt"; a failed connect does nothing.
                PrinterConnectionManager.connectAsync(
                    PrinterInfoModel(
                        sn = sn,
                        connectType = PrinterConnectType.valueOfSafe(
                            selectedPrintWork?.printer_type ?: "lan",
                            sn,
                        ),
                        brandName = selectedPrintWork?.printer_brand
                            ?: "universal",
                        printerCommandType = selectedPrintWork?.printer_command_type
                            ?: "universal_receipt",
                        printerMode = selectedPrintWork?.printer_mode ?: "",
                    ),
                    connectAndClose = false,
                    onSuccess = {
                        refreshPrintWork(this@PrintStatusViewModel, sn)
                    },
                    onFail = {}
                )
            }
        }
    }

    /**
     * Runs only when the operator has a shop id, and looks back a fixed window from the current
     * time.
     */
    private fun refreshPrintWork(printStatusViewModel: PrintStatusViewModel, sn: String) {
        printStatusViewModel.viewModelScope.launch(Dispatchers.IO) {
            val userInfo = printStatusViewModel.userRepository.getUserInfo()
            val shopId = userInfo?.user?.shopId
            if (shopId != null) {
                // Two minutes is 120000 ms, so at a time of 1000000 ms works added since 880000 ms
                // are replayed.
                val timestamp = System.currentTimeMillis() - 2 * 60 * 1000
                printStatusViewModel.assemblyPrintTask(
                    shopId,
                    sn,
                    timestamp
                )
            }
        }
    }


    /**
     * Same replay as refreshPrintWork, reached from the usb reconnect path.
     */
    private fun retryRefreshPrintWork(printStatusViewModel: PrintStatusViewModel, sn: String) {
        printStatusViewModel.viewModelScope.launch(Dispatchers.IO) {
            val userInfo = printStatusViewModel.userRepository.getUserInfo()
            val shopId = userInfo?.user?.shopId
            if (shopId != null) {
                val timestamp = System.currentTimeMillis() - 2 * 60 * 1000
                printStatusViewModel.assemblyPrintTask(
                    shopId,
                    sn,
                    timestamp
                )
            }
        }
    }

    /**
     * Replaces the pending list wholesale, then maps each entry by serial number; a duplicate
     * serial number keeps the last entry in list order.
     */
    private fun updatePrinterList(printStatusViewModel: PrintStatusViewModel, it: List<PrinterEntity>) {
        printStatusViewModel.printerStatusRepository.getPendingWorks().clear()
        printStatusViewModel.printerStatusRepository.getPendingWorks().addAll(it)
        printStatusViewModel.printerStatusRepository.getPrinterEntities().clear()
        printStatusViewModel.printerStatusRepository.getPendingWorks().forEach { pw ->
            printStatusViewModel.printerStatusRepository.getPrinterEntities().put(pw.sn, pw)
        }
        // The first printer is chosen only while nothing is selected, so a user's choice survives
        // later list updates.
        if (printStatusViewModel.printerStatusRepository.getSelectedPrintSn().value == null && printStatusViewModel.printerStatusRepository.getPendingWorks().isNotEmpty()) {
            printStatusViewModel.printerStatusRepository.selectPrinter(printStatusViewModel.printerStatusRepository.getPendingWorks().first().sn)
        }
    }

    /**
     * Looks up the printer list for the operator's current shop id, not the emitted one, and
     * observes it with the given owner.
     */
    private suspend fun collectPrinters(
        shopId: String,
        owner: LifecycleOwner
    ) {
        val userInfo = userRepository.getUserInfo()
        // With no user or shop the lookup runs with an empty shop id.
        val userShopId = userInfo?.user?.shopId.orEmpty()

        printersLiveData?.removeObservers(owner)
        printerRepository.observePrinters(userShopId)
            .also { printersLiveData = it }
            .observe(owner) { printerList ->
                updatePrinterList(this, printerList)
            }
    }

    /**
     * Observes the current shop's printers at once, then reacts to each shop change.
     */
    private fun observePrinters(owner: LifecycleOwner) {
        viewModelScope.launch {
            val userInfo = userRepository.getUserInfo()
            val userShopId = userInfo?.user?.shopId.orEmpty()

            printerRepository.observePrinters(userShopId)
                .also { printersLiveData = it }
                .observe(owner) { printerList ->
                    updatePrinterList(this@PrintStatusViewModel, printerList)
                }

            // Collection suspends inside viewModelScope, so each later shop change (the
            // "main_event_refresh_shop" event) replaces the previous observer for the same owner.
            ToastState.eventFlow.collect { event ->
                if (event.event == "main_event_refresh_shop") {
                    collectPrinters(event.data?.toString().orEmpty(), owner)
                }
            }
        }
    }

    /**
     * Runs once this object is added as an observer to a lifecycle; LiveData observers tied to
     * that owner stop when it is destroyed.
     */
    override fun onCreate(owner: LifecycleOwner) {
        super<DefaultLifecycleObserver>.onCreate(owner)
        observePrinters(owner)
    }
}
