/*
 * Prints a shift report for one report date on local receipt printers and through a cloud print
 * request, then chooses which status to show. It saves the chosen sections and prints on each
 * receipt printer with one of four printer classes, picked by fee version and printer
 * availability. It then sends an expanded section list to the cloud service on the IO dispatcher.
 * Flags set in callbacks from both paths are combined at the end into either the view model's
 * not-loaded state or a printing toast.
 */
package com.fensaren.module_home.change_schedule.view_model

import app.print3.PrinterHelper
import app.print3.ShiftDetailPrinter
import app.print3.NonFeeV2ShiftDetailPrinter
import app.printer.log2.PrinterLog
import com.fensaren.module_common.utils.ShopUtil
import app.common.util.ToastUtil
import app.printer.shift.ShiftPrinter
import app.printer.shift.ShiftReportPrinter

import preference.PreferenceStore

import com.blankj.utilcode.util.GsonUtils
import com.blankj.utilcode.util.Utils

import com.fensaren.data.change_schedule.model.isFeeV2
import com.fensaren.data.printer.exception.EvlaTraNotBind
import com.fensaren.data.printer.exception.EvlaTraOffline
import com.fensaren.data.printer.model.getCurrencyByStatus
import com.fensaren.module_home.R

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class PrintShiftDetailCoroutine(
    private val printShiftType:List<String> ,
    private val viewModel: ShiftViewModel,
    private val reportDate:String
) {
    suspend fun run(){
        // The section list is saved as JSON before any printing, so it is stored whatever the
        // later outcome.
        PreferenceStore.put(Utils.getApp(),"preference_key_print_shift_type", GsonUtils.toJson(printShiftType))
        ToastUtil.cancel()
        var isPrintSuccess = false
        var isBind = false
        var isOffline = false
        var isNotBind = false
        var isInConnect = false
        // If the lookup fails or yields null, the currency falls back to an empty string.
        val currency = viewModel.printerRepository.getCustomCurrencySymbol(ShopUtil.getShopId(viewModel.shopRepository))
            .getOrNull()?.getCurrencyByStatus() ?: ""

        //  receipt printers
        val shiftPrint = viewModel.changeScheduleRepository.getShiftPrintDetail(reportDate).getOrNull()
        // If the detail fetch fails, receipt printing is skipped, so isPrintSuccess and isBind
        // stay false for the final check.
        if (shiftPrint != null){
            // Only the ifEmpty callback sets isPrintSuccess and only ifBind sets isBind; nothing
            // else in this method changes them.
            PrinterHelper.printReceipts(
                type = "report",
                printerList = viewModel.printerRepository.getUniversalReceiptPrinters(ShopUtil.getShopId(viewModel.shopRepository)),
                ifEmpty = {
                    isPrintSuccess = true
                },
                ifBind = {
                    isBind = true
                }
            ) { repeat, num, printer, _ ->
                PrinterLog.record(
                    shopId = ShopUtil.getShopId(viewModel.shopRepository),
                    orderId = "",
                    reportDate = reportDate,
                    type = "report",
                    printCount = repeat,
                    content = "",
                    status = 0,
                    printNum = num
                )
                // The log entry is written once per printer, before its repeated copies are
                // printed.
                repeat(repeat){
                    // Fee V2 with an available printer uses ShiftReportPrinter, and otherwise
                    // ShiftDetailPrinter; non-V2 uses ShiftPrinter or NonFeeV2ShiftDetailPrinter
                    // the same way.
                    if (shiftPrint.shift_info.isFeeV2()) {
                        if (viewModel.isPrinterAvailable(printer))
                        ShiftReportPrinter.printShiftDetail(shiftPrint,printShiftType
                            ,num,printer,currency)
                        else
                            ShiftDetailPrinter.printShiftDetail(shiftPrint,printShiftType
                                ,num,printer,currency)
                    } else if (viewModel.isPrinterAvailable(printer))
                        ShiftPrinter.printShiftDetail(shiftPrint,printShiftType
                            ,num,printer,currency)
                    else
                        NonFeeV2ShiftDetailPrinter.printShiftDetail(shiftPrint,printShiftType
                            ,num,printer,currency)
                }
            }
        }

        //  cloud print
        val requestToPrintItems = withContext(Dispatchers.IO){
            // For example, ["summary","credit_card_report"] becomes
            // ["summary","discount","credit_tip_audit","credit_card_breakdown"].
            val items = arrayListOf<String>()
            items.addAll(printShiftType)
            if (printShiftType.contains("summary"))  items.add("discount")
            if (printShiftType.contains("sold_product"))  items.add("sold_category")
            if (printShiftType.contains("credit_card_report")) {
                items.remove("credit_card_report")
                items.add("credit_tip_audit")
                items.add("credit_card_breakdown")
            }
            viewModel.changeScheduleRepository.evlaTraShiftDetail(ShopUtil.getShopId(viewModel.shopRepository),reportDate,items)
        }
        requestToPrintItems.onSuccess {
            isInConnect = true
            ToastUtil.showSuccess(R.string.printer_printing)
        }
        // Failures other than these two exception types set no flag.
        requestToPrintItems.onFailure {
            if (it is EvlaTraOffline)
                isOffline = true
            else if (it is EvlaTraNotBind)
                isNotBind = true
        }
        // Not-loaded is set if ifEmpty ran and the cloud request failed as offline or not bound.
        // It is also set if ifEmpty did not run, the printer was bound or the cloud was offline,
        // and the cloud request did not succeed.
        if (isPrintSuccess && (isOffline || isNotBind)) {
            viewModel.notLoadedState.value = true
        } else if (!isPrintSuccess && (isBind || isOffline) && !isInConnect) {
            viewModel.notLoadedState.value = true
        } else {
            ToastUtil.showSuccess(R.string.printer_printing)
        }
    }
}
