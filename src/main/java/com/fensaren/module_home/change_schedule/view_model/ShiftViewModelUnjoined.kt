/*
 * Three members of ShiftViewModel from another version of the shift page, kept here as they were
 * (as extensions, through the view model's public and internal members) because nothing in this
 * version calls them and what they need exists nowhere in the program: a batch capture call of the
 * shift repository (ChangeScheduleRepository.batchCapture), a shop-items query of the shop
 * repository (ShopRepository.getShopItems, with the shopItems / shopItemsFlow states), and, for
 * printGalneZa, PrinterSyncRunner.syncAndPrint with ReportRepository.prepareSalesReport and a
 * printShiftReport of the end-of-day model (this version prints the end of day through
 * PrintGalneZaAction). This file stays out of the build until those exist (see the README).
 */
package com.fensaren.module_home.change_schedule.view_model

import androidx.lifecycle.viewModelScope
import app.common.util.ToastUtil
import app.print.report.PrinterSyncRunner
import com.fensaren.data.printer.exception.EvlaTraNotBind
import com.fensaren.data.printer.exception.EvlaTraOffline
import com.fensaren.module_common.utils.ShopUtil
import com.fensaren.module_home.R
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

fun ShiftViewModel.startBatchCapture() {
    viewModelScope.launch {
        setLoading(true)
        // This follows the same loading, toast and refresh pattern as loadSettleItems, but
        // shows no dialog.
        getChangeScheduleRepository().batchCapture(ShopUtil.getShopId(getShopRepository()))
            .onSuccess {
                setLoading(false)
                ToastUtil.showPlainRes(R.string.payment_terminal_batch_capture_successful)
                refresh()
            }
            .onFailure {
                setLoading(false)
                ToastUtil.showPlainRes(R.string.payment_terminal_batch_capture_failed)
                refresh()
            }
    }
}

fun ShiftViewModel.loadShopItems(firstKey: String?, secondKey: String?) {
    viewModelScope.launch {
        getShopRepository().getShopItems(ShopUtil.getShopId(getShopRepository()), firstKey, secondKey, true)
            .onSuccess { list ->
                shopItems.clear()
                shopItems.addAll(list)
                shopItemsFlow.value = list
            }
    }
}

fun ShiftViewModel.printGalneZa() {
    // Captured once, so a later change to currentShopId does not affect a run that is already
    // under way.
    val shopId = currentShopId
    // True when no shop is set or the end of day is still processing
    val isRestaurant = shopId.isEmpty() || endOfDayStatus.value?.isProcessing == true

    viewModelScope.launch {
        // These flags are read only at the end, so a callback from syncAndPrint counts only if
        // it has fired by then.
        var syncPrinted = false
        var syncPrintError = false
        var syncClosed = false
        var syncNotBind = false

        ToastUtil.showLoading()

        // Phase 1: sync report (always attempted)
        val reportResult = withContext(Dispatchers.IO) {
            // Runs on the IO dispatcher; a success holding null data is treated as an error,
            // just like a failure.
            changeScheduleRepository.getGalneZaDetail(shopId, isQueryForPending = isRestaurant)
        }

        reportResult.onSuccess { data ->
            if (data == null) {
                syncPrintError = true
                ToastUtil.showFailure()
            } else {
                // Printers are fetched for the shop id resolved again from ShopUtil, not for
                // the captured shopId.
                val printers = printerRepository.fetchPrinters(
                    ShopUtil.getShopId2(shopRepository)
                )
                PrinterSyncRunner.syncAndPrint(
                    triggerSource = "report",
                    mPrinters = printers,
                    onPrintSuccess = { syncPrinted = true },
                    onPrintFailed = { syncPrintError = true }
                ) {
                    // The sales report is prepared before the shift report is printed inside
                    // the sync block.
                    reportRepository.prepareSalesReport()
                    printShiftReport(data)
                }
            }
        }
        // Any failure from loadShiftReport marks a sync error and shows the error toast.
        reportResult.onFailure {
            syncPrintError = true
            ToastUtil.showFailure()
        }

        // Phase 2: cloud print
        var cloudSuccess = false
        // The cloud phase always runs, whatever the outcome of the sync phase.
        val cloudResult = withContext(Dispatchers.IO) {
            changeScheduleRepository.evlaTraGalneZa(shopId, isQueryForPending = isRestaurant)
        }
        cloudResult.onSuccess {
            cloudSuccess = true
            ToastUtil.showPlainRes(R.string.printer_printing)
        }
        // Only offline and not-bound errors set a flag; any other error leaves every flag
        // unchanged, so it can lead to a dialog only if the sync phase already failed.
        cloudResult.onFailure { error ->
            when (error) {
                is EvlaTraOffline -> syncClosed = true
                is EvlaTraNotBind -> syncNotBind = true
                else -> Unit
            }
        }

        // Evaluate dialog
        val shouldShow = when {
            // Sync printed but can't print again
            syncPrinted && (syncNotBind || syncClosed) -> true
            // Sync had error or closed, and cloud print did not succeed
            !syncPrinted && (syncPrintError || syncClosed)
                    && !cloudSuccess -> true
            else -> false
        }

        // Example: if the sync print succeeded and the cloud reported not bound, the dialog is
        // shown. If sync errored and cloud succeeded, there is no dialog, and the printing
        // toast appears here as well as after the cloud success. If sync errored and cloud
        // failed with an unflagged error, the dialog is shown.
        if (shouldShow) {
            getShiftPrintState().value = true
        } else {
            ToastUtil.showPlainRes(R.string.printer_printing)
        }
    }
}
