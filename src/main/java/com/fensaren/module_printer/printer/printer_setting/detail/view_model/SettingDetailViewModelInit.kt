/*
 * Two helpers for setting up the settings screen: a discovery callback that picks out one printer
 * by serial number, and a coroutine that loads the screen state. For a new printer the coroutine
 * only resets the kitchen cards to one default card. For an existing printer it loads the SDK
 * receipt settings, restores the sn and connection details, and reads the stored entity to rebuild
 * the order and kitchen receipt cards. Finally it reselects the bonded Bluetooth device, or starts
 * a Star printer search by sn.
 */
package com.fensaren.module_printer.printer.printer_setting.detail.view_model

import androidx.compose.runtime.mutableStateOf

import app.printer.BluetoothHelper
import usb.formatVidPid

import com.blankj.utilcode.util.Utils
import com.blankj.utilcode.util.LogUtils
import com.fensaren.data.printer.constant.OrderReceipt
import com.fensaren.module_common.printer.PaperType
import com.fensaren.module_printer.printer.constant.SettingType
import com.fensaren.module_printer.printer.printer_setting.detail.model.KitchenReceiptModel
import com.fensaren.module_printer.printer.printer_setting.detail.model.OrderReceiptModel
import discovery.DiscoveryManager
import discovery.Printer

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

import receipt.receiptTypes
import com.fensaren.module_common.utils.ShopUtil
import util.isTrue

/*
 * Discovery callback that selects the found printer whose serial number matches [printerSn].
 */
internal fun PrinterListener(
    printerSn: String,
    viewModel: SettingDetailViewModel
): DiscoveryManager.DiscoveryCallback = object : DiscoveryManager.DiscoveryCallback {
    override fun onDiscoveryFinished() {}
    // Only a printer whose serial number equals printerSn sets discoveredPrinter; other printers
    // are ignored, and the finish callback does nothing.
    override fun onPrinterFound(printer: Printer) {
        val currentSn = printer.getDeviceInfo().getSerialNumber()
        if (printerSn == currentSn) {
            viewModel.discoveredPrinter.value = printer
        }
    }
}

/*
 * Fills the settings page: for a new printer only a default kitchen receipt is prepared,
 * otherwise the stored printer settings are loaded and the matching device is looked up.
 */
internal fun CoroutineScope.initCoroutine(
    type: SettingType,
    viewModel: SettingDetailViewModel,
    printerType: String,
    printerSn: String,
    printerBrand: String,
    deviceName: String
) = launch {
    // Add mode stops here after a single kitchen card with one preparation copy; a LAN type also
    // sets isLanPrinter.
    if (type == SettingType.ADD_PRINTER) {
        viewModel.kitchenReceiptList.clear()
        viewModel.kitchenReceiptList.add(
            KitchenReceiptModel(
                receiptPosOrder = mutableStateOf(1)
            )
        )
        if (printerType == "lan") {
            viewModel.isLanPrinter.value = true
        }
        return@launch
    }

    viewModel.loadReceiptSdkSetting()

    // An empty sn skips the address restore and only logs an error; the entity lookup below then
    // uses whatever printerSn already held.
    if (printerSn.isNotEmpty()) {
        viewModel.printerSn.value = printerSn
        viewModel.handlePrinterSn(printerSn)
        if (printerBrand != "star") {
            // For non-Star printers the sn is the address: an IP for LAN, a MAC for Bluetooth, or
            // a vid/pid string for USB that is matched against attached devices. If no USB device
            // matches, selectedUsbDevice is left unchanged.
            when (printerType) {
                "lan" -> viewModel.initLanAddress(printerSn)
                "bluetooth" -> viewModel.printerSn.value = printerSn
                "usb" -> viewModel.usbDeviceFinder.listDevices(Utils.getApp())
                    ?.find { formatVidPid(it) == viewModel.printerSn.value }
                    ?.let { viewModel.selectedUsbDevice.value = it }
            }
        }
    } else {
        LogUtils.e("打印机设置页：printerSn is empty")
    }
    if (deviceName.isNotEmpty()) {
        viewModel.deviceName.value = deviceName
    } else {
        LogUtils.e("打印机设置页：deviceName is empty")
    }
    // If no entity is stored under this sn, all receipt state keeps its defaults.
    viewModel.printerRepository.getPrinterBySn(
        ShopUtil.getShopId(viewModel.shopRepository),
        viewModel.printerSn.value
    )?.let { entity ->
        viewModel.createAt = entity.create_at
        viewModel.retryEnabled.value = isTrue(entity.isRetry)
        // Only the first order setting is shown on the page.
        entity.print_setting.order_setting_list?.forEachIndexed { index, orderSetting ->
            viewModel.orderReceiptEnabled.value = true
            // orderReceiptEnabled is set for every entry before this index check, so it is true
            // whenever the list is non-empty.
            if (index != 0)
                return@forEachIndexed
            // Computed before the list is cleared so the loop knows whether to insert
            // pre-checkout. For example, stored dine_in and checkout with a count of 2 give
            // dine_in, pre_checkout with 2 and checkout with 2.
            val hasPreCheckOut = orderSetting.receipt_setting?.any { receiptSetting -> receiptSetting.paper_type == "pre_checkout" } == true
            viewModel.orderReceiptList.clear()
            // Paper types with no match in receiptTypes fall back to a dine-in card.
            orderSetting.receipt_setting?.forEach { receiptSetting ->
                OrderReceiptModel(
                    orderReceipt = receiptTypes[receiptSetting.paper_type] ?: OrderReceipt.customer_dine_in,
                    countOfRepeatable = mutableStateOf(receiptSetting.count)
                ).let { receiptModel ->
                    // Settings saved without a pre-checkout receipt get one with the checkout count.
                    if (receiptModel.orderReceipt == OrderReceipt.checkout && !hasPreCheckOut) {
                        viewModel.orderReceiptList.add(
                            OrderReceiptModel(
                                orderReceipt = OrderReceipt.pre_checkout,
                                countOfRepeatable = mutableStateOf(receiptSetting.count)
                            )
                        )
                    }
                    viewModel.orderReceiptList.add(receiptModel)
                }
            }
            // If receipt_setting is null this check yields null, so no card is added; otherwise a
            // missing temporary table code card is added with one copy.
            if (orderSetting.receipt_setting?.none { receiptSetting -> receiptSetting.paper_type == "temporary_table_code" } == true) {
                viewModel.orderReceiptList.add(
                    OrderReceiptModel(
                        orderReceipt = OrderReceipt.temporary_table_code,
                        countOfRepeatable = mutableStateOf(1)
                    )
                )
            }
            // A missing refund card is added with one copy when a stored checkout has a count
            // above 0, and with 0 otherwise; for example, a checkout count of 2 gives a refund
            // count of 1.
            if (true == orderSetting.receipt_setting?.none { receiptSetting -> receiptSetting.paper_type == "refund" }) {
                viewModel.orderReceiptList.add(
                    OrderReceiptModel(
                        orderReceipt = OrderReceipt.refund,
                        countOfRepeatable = mutableStateOf(if ((orderSetting.receipt_setting?.find { receiptSetting -> receiptSetting.paper_type == "checkout" }?.count ?: 0) > 0) 1 else 0)
                    )
                )
            }
            viewModel.printOtherDeviceOrder.value = orderSetting.isPrintOtherDeviceOrder
            viewModel.printNotMerchantPlaceOrder.value = orderSetting.isPrintNotMerchantPlaceOrder
        }
        // A null order list turns order receipts off, while an empty list leaves the flag as it
        // was.
        if (entity.print_setting.order_setting_list == null) {
            viewModel.orderReceiptEnabled.value = false
        }
        // A null kitchen list turns kitchen receipts off. An empty list clears the cards and
        // leaves the flag unchanged; otherwise each stored setting becomes one card, and paper
        // types other than the three handled are ignored.
        entity.print_setting.kitchen_setting_list?.let { kitchenSettings ->
            viewModel.kitchenReceiptList.clear()
            kitchenSettings.forEach { kitchenSetting ->
                viewModel.kitchenReceiptEnabled.value = true
                viewModel.kitchenReceiptList.add(
                    KitchenReceiptModel().apply {
                        kitchenSetting.receipt_setting?.forEach { receiptSetting ->
                            when (receiptSetting.paper_type) {
                                "kitchen_preparation" -> this.receiptPosOrder.value = receiptSetting.count
                                "kitchen_delivery" -> this.receiptDeliveryOrder.value = receiptSetting.count
                                PaperType.kitchen_remove_dish.name -> this.removeDishReceiptQuantity.value = receiptSetting.count
                            }
                        }
                        printProductScope = kitchenSetting.print_product_setting
                        this.isAllProduct.value = kitchenSetting.print_product_setting.is_print_all
                        this.showNote.value = kitchenSetting.note_show_enable
                        this.noteString.value = kitchenSetting.note_content
                    }
                )
            }
        } ?: let { viewModel.kitchenReceiptEnabled.value = false }
        // Runs only when the entity was found. Only bonded devices are compared with the sn, so an
        // unbonded printer is not reselected; Star printers are searched for by sn instead.
        if (printerBrand != "star") {
            BluetoothHelper.getBondedDevices()?.forEach { device ->
                if (viewModel.printerSn.value.isNotEmpty() && viewModel.printerSn.value == device.address) {
                    viewModel.selectedBluetoothDevice.value = device
                }
            }
        } else {
            viewModel.getPrinterList(Utils.getApp(), printerType, viewModel.printerSn.value)
        }
    }
}
