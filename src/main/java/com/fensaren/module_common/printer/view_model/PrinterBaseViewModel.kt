/*
 * Keeps the printer state for a shop and hands printing off to subclasses.
 * queryLocalPrinterSetting fills localPrinters with the connected receipt printers, then queries
 * the cloud printer and sets hasConnectedPrinters. selectedIndex walks one combined list, local
 * printers first and cloud printers after. connectNextPrinter maps that index to the open hooks
 * that subclasses override. bluetoothPrint prints receipts on Bluetooth devices, and evlaTraQRCode
 * sends a cloud print.
 */
package com.fensaren.module_common.printer.view_model

import android.annotation.SuppressLint
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.fensaren.module_common.utils.ShopUtil
import app.common.util.ToastUtil
import app.print3.PrinterHelper
import app.printer2.PrinterService
import app.printer.log2.PrinterLog
import com.fensaren.data.printer.exception.EvlaTraOffline
import com.fensaren.data.printer.model.CloudPrinterModel
import com.fensaren.data.printer.repository.PrinterRepository
import com.fensaren.data.shop.repository.ShopRepository
import com.fensaren.export_db.entity.PrinterEntity
import com.fensaren.module_common.R
import kotlinx.coroutines.launch

abstract class PrinterBaseViewModel(
    private val shopRepository: ShopRepository,
    private val printerRepository: PrinterRepository
) : ViewModel() {

    /**
     *  商家云打印机绑定的手机或pos
     */
    var cloudPrinter: CloudPrinterModel? = null

    /**
     * 商家云打印机是否离线不可打印的弹窗
     */
    val evlaTraOffline: MutableState<Boolean> = mutableStateOf(false)

    /**
     * 是否有可用的打印机
     */
    val hasConnectedPrinters: MutableState<Boolean> = mutableStateOf(false)

    /**
     * 配置的本地打印机列表
     */
    var localPrinters = mutableListOf<PrinterEntity>()

    /**
     * 本地打印机和云打印机的索引合集
     */
    var selectedIndex: MutableState<Int> = mutableStateOf(0)

    /**
     * 蓝牙热敏打印
     * @param printerShopId Printer表的shop_id
     * @param includeNotPaperTypeOrderReceipt 是否使用非统一 paperType 的凭条
     */
    @SuppressLint("MissingPermission")
    suspend fun bluetoothPrint(
        printerShopId: String,
        paperType: String,
        orderId: String,
        includeNotPaperTypeOrderReceipt: Boolean? = false,
        onPrinterEmpty: () -> Unit,
        onConnectedFailed: () -> Unit,
        onPrint: suspend (PrinterEntity) -> Unit,
    ) {
        // The printers are reloaded for the given shop id on every call rather than taken from
        // localPrinters.
        val printers = printerRepository.getUniversalReceiptPrinters(printerShopId)
        // The trailing lambda gets a copy count, a connection way and a device. It logs once, then
        // runs onPrint that many times.
        PrinterHelper.printReceipts(
            paperType,
            printers,
            includeNotPaperTypeOrderReceipt,
            onPrinterEmpty,
            onConnectedFailed
        ) { onPrintNum, connectWay, device, _ ->
            // A manual print (printType 2) of onPrintNum copies on the connected device.
            PrinterLog.sendLog(
                shopId = printerShopId,
                userId = "",
                orderId = orderId,
                paperType = paperType,
                printCount = onPrintNum,
                content = "",
                printType = 2,
                connectType = connectWay,
                printerId = device.sn
            )
            // repeat is inline, so each onPrint call suspends until it finishes before the next
            // copy starts. A count of zero prints nothing and still logs.
            repeat(onPrintNum) {
                onPrint(device)
            }
        }
    }

    /**
     * 云打印机打印
     */
    suspend fun evlaTraQRCode(shopId: String, printerSn: String, printerBrand: String) {
        // The work runs in viewModelScope, so this returns before the request completes, and the
        // request is cancelled if the ViewModel is cleared.
        viewModelScope.launch {
            val result = printerRepository.evlaTraQRCode(shopId, printerSn, printerBrand)
            if (result.isSuccess) {
                ToastUtil.showPlainRes(R.string.common_print_success)
            }
            // An EvlaTraOffline failure raises the flag that drives the offline dialog. Any other
            // failure shows the network error toast.
            result.exceptionOrNull()?.let {
                if (it is EvlaTraOffline) {
                    evlaTraOffline.value = true
                } else {
                    ToastUtil.showPlainRes(R.string.common_network_error_tips)
                }
            }
        }
    }

    /**
     * 有已连接打印机就按顺序打印 本地和云打印机都要用这个方法取
     */
    fun connectNextPrinter() {
        // 如果是本地打印机的范围内
        if ((selectedIndex.value + 1) <= localPrinters.size) {
            // Indexes below localPrinters.size are local. With two local printers, indexes 0 and 1
            // come here.
            onLocalPrinterSelected(localPrinters[selectedIndex.value])
            return
        }

        // 如果是云打印机的范围内
        val cloudPrinters = localPrinters.size.plus(0) +
                (cloudPrinter?.printers?.size ?: 0)
        if ((selectedIndex.value + 1) <= cloudPrinters) {
            cloudPrinter?.printers?.let {
                // The cloud position is the combined index minus the local count. With 2 local and
                // 3 cloud printers, index 3 picks cloud printer 1. Index 5 or above selects
                // nothing, and a null id is passed as an empty string.
                onCloudPrinterSelected(it[selectedIndex.value - localPrinters.size.plus(0)].id ?: "")
            }
        }
    }


    /**
     * 获取商家当前可用云打印机
     */
    suspend fun queryCloudPrinter() {
        val shopId = ShopUtil.getShopId(shopRepository)
        val result = printerRepository.queryCloudPrinter(shopId)
        if (result.isSuccess) {
            cloudPrinter = result.getOrNull()
            // On success cloudPrinter is replaced, even by null, and any local or cloud printer
            // counts as available.
            if ((cloudPrinter?.printers?.size ?: 0) + localPrinters.size > 0) {
                hasConnectedPrinters.value = true
            } else {
                ToastUtil.showFailureIcon(R.string.print_no_connected_printer)
            }
        }
        // On failure, the local printers alone are enough. This method never sets
        // hasConnectedPrinters back to false.
        result.exceptionOrNull()?.let {
            if (localPrinters.size > 0) {
                hasConnectedPrinters.value = true
            } else {
                ToastUtil.showPlainRes(R.string.common_network_error_tips)
            }
        }
    }

    fun queryLocalPrinterSetting() {
        viewModelScope.launch {
            // The list is cleared first so that repeated calls don't add duplicates. Only printers
            // that pass checkConnection are kept.
            localPrinters.clear()
            val shopId = ShopUtil.getShopId(shopRepository)
            val printers = printerRepository.getUniversalReceiptPrinters(shopId)
            for (printer in printers) {
                if (PrinterService.checkConnection(printer.sn, printer.printer_brand)) {
                    localPrinters.add(printer)
                }
            }
            // The cloud query must run after the local list is filled, because its availability
            // check adds localPrinters.size.
            queryCloudPrinter()
        }
    }

    /**
     * Does nothing by default. Subclasses override it to print on the chosen local printer.
     */
    open fun onLocalPrinterSelected(printer: PrinterEntity) {

    }

    /**
     * Does nothing by default. It receives the cloud printer id, or an empty string when the id is
     * null.
     */
    open fun onCloudPrinterSelected(printerId: String) {

    }
}
