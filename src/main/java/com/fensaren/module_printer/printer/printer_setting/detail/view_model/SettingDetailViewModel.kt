/*
 * Holds the Compose state of the printer settings detail screen and turns it into a stored
 * PrinterEntity. setupPrinter seeds brand, connection type, print mode and paper width from the
 * caller. For an existing printer it also restores the sn, splits a LAN address into the four IP
 * fields, rescans USB devices or starts a Star search that reselects the saved identifier. The
 * user then edits the fields and picks a device through LAN, USB or Star discovery. saveSettings
 * checks the fields, builds order and kitchen receipt settings and writes the entity on the IO
 * dispatcher; when editing, it replaces the record stored under the previous sn, and on success it
 * emits a refresh event and finishes the activity, while deleteSettings removes the record and
 * does the same.
 */
package com.fensaren.module_printer.printer.printer_setting.detail.view_model

import android.annotation.SuppressLint
import android.bluetooth.BluetoothDevice
import android.content.Context
import android.content.pm.PackageManager
import android.hardware.usb.UsbDevice
import android.os.Build
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.core.content.ContextCompat
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.events.AppWebSocketManager
import app.format.LanPrinterDiscovery
import com.fensaren.module_common.utils.ShopUtil
import app.common.util.StringResourceUtils
import app.common.util.ToastUtil
import app.printer2.PrinterConnectionService
import app.printer.shift.PrintTester
import app.printer.tag2.UsbDeviceFinder
import app.printer.tag2.formatVidPid
import app.utils.UserEventTracker
import app.print3.PrinterHelper
import app.print3.TestTemplate
import com.blankj.utilcode.util.TimeUtils
import com.blankj.utilcode.util.Utils
import com.blankj.utilcode.util.LogUtils
import com.fensaren.data.printer.constant.OrderReceipt
import com.fensaren.data.printer.model.getCurrencyByStatus
import com.fensaren.data.printer.repository.PrinterRepository
import com.fensaren.data.shop.repository.ShopRepository
import com.fensaren.export_db.entity.KitchenSetting
import com.fensaren.export_db.entity.OrderPrintChannelSetting
import com.fensaren.export_db.entity.OrderSetting
import com.fensaren.export_db.entity.PrinterEntity
import com.fensaren.export_db.entity.PrinterSetting
import com.fensaren.export_db.entity.ReceiptSetting
import com.fensaren.module_printer.R
import com.fensaren.module_printer.printer.constant.SettingType
import com.fensaren.module_printer.printer.printer_setting.detail.PrinterSettingDetailActivity
import com.fensaren.module_printer.printer.printer_setting.detail.model.KitchenReceiptModel
import com.fensaren.module_printer.printer.printer_setting.detail.model.OrderReceiptModel
import com.fensaren.module_printer.printer.printer_setting.detail.model.mapSettingListExtension
import com.starmicronics.stario10.InterfaceType
import com.starmicronics.stario10.StarDeviceDiscoveryManagerFactory
import com.starmicronics.stario10.StarPrinter
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import printer.model.Manager
import printer.model.PrinterManager

/**
 * Besides being a ViewModel, it is a DefaultLifecycleObserver, so onDestroy, which stops LAN
 * discovery, runs only if the screen registers this object with a lifecycle.
 */
class SettingDetailViewModel(
    private val shopRepository: ShopRepository,
    private val printerRepository: PrinterRepository,
) : ViewModel(), DefaultLifecycleObserver {
    /**
     * Creation time of the stored printer, set from the loaded entity during init and written back
     * as create_at when editing, so an edit keeps the original creation time.
     */
    var createAt = 0L
    /**
     * Paper width type saved as print_width; in setupPrinter, 0 gives the 384 default width and
     * any other value gives 576.
     */
    var paperWidthType = 0
    var selectedType = 0
    var lastSelectedIndex = 0
    /**
     * Shared by both Star discovery functions; each cancels the running manager before creating a
     * new one, so at most one Star search is active at a time.
     */
    private var discoveryManager: Manager? = null
    private var lanDiscovery: LanPrinterDiscovery? = null
    /**
     * With lanHintShown, this makes the Bluetooth and LAN search dialogs open automatically only
     * the first time that connection type is chosen during this view model's life.
     */
    private var bluetoothHintShown = false
    private var lanHintShown = false
    var settingType = SettingType.ADD_PRINTER
        private set

    val snState = mutableStateOf("")
    /**
     * The sn the printer had when the edit screen opened. saveSettings deletes the record under
     * this key before saving under the new sn, so changing an address does not leave the old
     * record behind.
     */
    private var originalSn: String = ""
    var isBusy = mutableStateOf(false)
    var isTestingPrint = mutableStateOf(false)
    var isDeleting = mutableStateOf(false)
    var isConnecting = mutableStateOf(false)
    val isSaving = mutableStateOf(false)

    //小票打印
    var orderReceiptChecked = mutableStateOf(false)

    //后厨小票打印
    var kitchenReceiptChecked = mutableStateOf(false)
    /**
     * Saved into the entity as isRetry.
     */
    var receiptEnabled = mutableStateOf(true)

    // 切纸
    val cutEnabled = mutableStateOf(false)

    // 热敏
    val paperWidthDp = mutableStateOf(384f)

    //自动搜索打印机弹窗
    val bluetoothSwitch = mutableStateOf(false)
    val lanSwitch = mutableStateOf(false)

    // 页面弹窗：改名、IP 输入提示、删除确认、后厨备注、多台打印机设置、备注提示
    val showEditName = mutableStateOf(false)
    val showIpTips = mutableStateOf(false)
    val deleteState = mutableStateOf(false)
    val kitchenNotesState = mutableStateOf(false)
    val multiPrinterState = mutableStateOf(false)
    val notesTipState = mutableStateOf(false)

    // 后厨备注弹窗里正在编辑的备注（确认后才写回所选后厨小票）
    var noteInput = mutableStateOf("")

    //打印机别名
    var printerName = mutableStateOf("")

    //选中的蓝牙打印机(UI 使用)
    var bluetoothDevice = mutableStateOf<BluetoothDevice?>(null)

    //打印品牌列表
    var brandOptions = mutableStateListOf("imin", "sunmi", "tian_yu", "tian_yu_big")
    var connectTypeOptions = mutableStateListOf("bluetooth", "lan", "usb", "star", "internal")
    val connectTypeOptionsShort = mutableStateListOf("bluetooth", "lan", "usb")

    //连接类型 蓝牙、局域网、usb、星瞳、内置
    var connectType = mutableStateOf("")

    //  星瞳连接类型
    val starConnectType = mutableStateOf("")


    // 打印品牌 标识
    var printBrand = mutableStateOf("")

    // 打印方式 文本、图片
    var printMode = mutableStateOf("text")
    var printModeIndex = mutableStateOf(0) // 0 文本, 1 图片


    // 图片打印机分辨率
    val resolutionOptions = listOf("180dpi", "203dpi", "300dpi")
    val resolution = mutableStateOf("180dpi")

    // 局域网打印机IP地址
    val ipPart1 = mutableStateOf("")
    val ipPart2 = mutableStateOf("")
    val ipPart3 = mutableStateOf("")
    val ipPart4 = mutableStateOf("")

    //打印小票有关逻辑
    val ticketEnabled = mutableStateOf(false)

    //切换打印机类型
    val printerTypeNames = arrayOf(
        StringResourceUtils.getTranslatedString(R.string.print_cashier_printer),
        StringResourceUtils.getTranslatedString(R.string.print_kitchen_printer)
    )

    // 订单小票卡片
    val orderReceipts = mutableStateListOf(
        OrderReceiptModel(orderReceipt = OrderReceipt.customer_dine_in),
        OrderReceiptModel(orderReceipt = OrderReceipt.customer_take_away),
        OrderReceiptModel(orderReceipt = OrderReceipt.customer_delivery),
        OrderReceiptModel(orderReceipt = OrderReceipt.customer_self_pick_up),
        OrderReceiptModel(orderReceipt = OrderReceipt.customer_self_delivery),
        OrderReceiptModel(orderReceipt = OrderReceipt.pre_checkout),
        OrderReceiptModel(orderReceipt = OrderReceipt.checkout),
        OrderReceiptModel(orderReceipt = OrderReceipt.report),
        OrderReceiptModel(orderReceipt = OrderReceipt.temporary_table_code),
        OrderReceiptModel(orderReceipt = OrderReceipt.refund)
    )

    // 厨房小票卡片
    val kitchenReceipts = mutableStateListOf(
        KitchenReceiptModel(receiptPosOrder = mutableStateOf(1))
    )


    //usb
    var pendingSn = mutableStateOf("")
    /**
     * A plain list, not snapshot state, so changes to it do not recompose the UI; it is replaced
     * only when a scan returns a non-empty result.
     */
    val usbDevices = mutableListOf<UsbDevice>()
    var usbDevice = mutableStateOf<UsbDevice?>(null)
    /**
     * Created on the first USB refresh, so screens that never use USB never build the finder.
     */
    private val usbDeviceFinder by lazy { UsbDeviceFinder() }

    //是否打印价格
    val printPriceSwitch = mutableStateOf(true)

    // 是否打印订单号
    val printOrderSwitch = mutableStateOf(true)

    // Star
    val starPrinters = mutableListOf<StarPrinter>()
    /**
     * The Star device the save uses: its identifier becomes the sn, and deviceLabel reads its
     * interface type and identifier.
     */
    var starPrinter = mutableStateOf<StarPrinter?>(null)


    // Lan
    //局域网发现的可用打印机
    val printerNames = mutableStateListOf<String>()


    val onBooleanChange: (Boolean) -> Unit = {}

    /**
     * Builds the address that identifies a universal printer and becomes its sn: the validated IP
     * for LAN, the USB vid/pid string for USB and the MAC address for Bluetooth. Other types, or
     * no selected device, give an empty string.
     */
    fun connectionAddress(): String {
        return when (connectType.value) {
            "lan" -> lanIp()
            "usb" -> usbDevice.value?.formatVidPid().orEmpty()
            "bluetooth" -> bluetoothDevice.value?.address.orEmpty()
            else -> ""
        }
    }

    private fun refreshUsbDevices() {
        val devices = usbDeviceFinder.listDevices(Utils.getApp())
        // A scan that finds nothing keeps the previous entries instead of clearing the list.
        if (!devices.isNullOrEmpty()) {
            usbDevices.clear()
            usbDevices.addAll(devices)
        }
    }

    /**
     * Before Android 12 (API 31) Bluetooth connect needs no runtime permission, so this returns
     * true; from Android 12 on, BLUETOOTH_CONNECT must already be granted.
     */
    private fun hasBluetoothPermission(context: Context): Boolean {
        return if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S) {
            true
        } else {
            ContextCompat.checkSelfPermission(
                context,
                android.Manifest.permission.BLUETOOTH_CONNECT
            ) == PackageManager.PERMISSION_GRANTED
        }
    }

    /**
     * Must run before the screen is used so that the state matches the printer being added or
     * edited. The restore work at the end runs in a viewModelScope coroutine on the main
     * dispatcher, so it finishes after this call returns.
     */
    fun setupPrinter(
        settingType: SettingType,
        sn: String,
        deviceName: String,
        printerType: String,
        printWidthType: Int,
        printBrand: String,
        printMode: String,
        resolution: String, cutEnabled: Boolean, paperWidthDp: Float,
    ) {
        this.settingType = settingType
        // For Star printers, printerType carries the Star interface (bluetooth, usb or lan). It is
        // kept in starConnectType, which saveSettings stores as printer_type instead of
        // connectType.
        if (printBrand == "star") {
            starConnectType.value = printerType
        } else {
            connectType.value = printerType
        }

        paperWidthType = printWidthType
        this.printBrand.value = printBrand

        this.printMode.value = printMode
        printModeIndex.value = if (printMode != "text") 1 else 0

        this.resolution.value = resolution

        this.cutEnabled.value = cutEnabled

        // When the manual flag cutEnabled is on, the caller's width is used. Otherwise width type
        // 0 gives 384 and any other type gives 576; for example, type 1 with cutEnabled false
        // gives 576f.
        this.paperWidthDp.value = if (cutEnabled) paperWidthDp
        else if (paperWidthType == 0) 384f
        else 576f

        viewModelScope.launch {
            // 编辑已有打印机时恢复原有的连接信息
            if (settingType != SettingType.ADD_PRINTER) {
                // Recorded so that saveSettings can delete the old record even if the user changes
                // the address.
                originalSn = sn
                snState.value = sn
                printerName.value = deviceName
                // A LAN printer's sn is its IP address, so it is split back into the four input
                // fields.
                if (printerType == "lan") {
                    splitSn(sn)
                }
                if (printerType == "usb") {
                    refreshUsbDevices()
                }
                if (printBrand == "star") {
                    // The search selects starPrinter only if a found device's identifier equals
                    // this sn; until then starPrinter stays null and saveSettings refuses to save.
                    startPrinterDiscovery(Utils.getApp(), printerType, sn)
                }
            }
        }
    }

    /**
     * Deletes by the current sn, then reads the record back and shows the failure or success toast
     * depending on whether it still exists. The refresh event and the finish happen in both cases,
     * and context must be a PrinterSettingDetailActivity or the cast throws.
     */
    fun deleteSettings(context: Context) {
        viewModelScope.launch(Dispatchers.IO) {
            val shopId = ShopUtil.getShopId(shopRepository)
            printerRepository.deletePrinter(shopId, snState.value)

            val entity = printerRepository.getPrinterBySn(ShopUtil.getShopId(shopRepository), snState.value)
            if (entity != null) {
                ToastUtil.showFailureIcon(R.string.common_fail)
                LogUtils.i("shopId:${ShopUtil.getShopId(shopRepository)},sn:${snState.value} 删除失败")
            } else {
                ToastUtil.showSuccess(R.string.print_delete_successfully)
                LogUtils.i("shopId:${ShopUtil.getShopId(shopRepository)},sn:${snState.value} 删除成功")
            }
            // 通知后台刷新一下
            AppWebSocketManager.printSettingEvents.emit("upload print setting")
            (context as PrinterSettingDetailActivity).finish()
        }
    }

    /**
     * Reuses one discovery object. If a search has already finished and found names, the list is
     * kept and no new search starts; otherwise the list is cleared and each sn found is appended
     * as it arrives.
     */
    fun discoverLanPrinters() {
        if (lanDiscovery == null) {
            lanDiscovery = LanPrinterDiscovery()
        }
        if (lanDiscovery?.isDiscoveryDone() == true && printerNames.isNotEmpty()) {
            return
        }
        printerNames.clear()
        lanDiscovery?.startDiscovery { foundSn ->
            printerNames.add(foundSn)

        }
    }

    /**
     * Maps a brand key to its display name resource. Unknown keys, including universal, fall back
     * to the other-brand string.
     */
    fun brandNameRes(brand: String): Int = when (brand) {
        "tian_yu" -> R.string.printer_tian_yu_mobile
        "tian_yu_big" -> R.string.printer_tian_yu_tablet
        "imin" -> R.string.printer_imin
        "star" -> R.string.printer_star
        "sunmi" -> R.string.printer_sunmi
        else -> R.string.printer_other_brand
    }


    /**
     * The when is used as an expression over every OrderReceipt value, so adding a value to the
     * enum stops compilation until a label is added here.
     */
    fun orderReceiptLabel(orderReceipt: OrderReceipt): String {
        return when (orderReceipt) {
            OrderReceipt.customer_dine_in -> StringResourceUtils.getTranslatedString(R.string.dine_in_order_receipt)
            OrderReceipt.customer_take_away -> StringResourceUtils.getTranslatedString(R.string.takeaway_order_receipt)
            OrderReceipt.customer_delivery -> StringResourceUtils.getTranslatedString(R.string.delivery_order_receipt)
            OrderReceipt.customer_self_pick_up -> StringResourceUtils.getTranslatedString(R.string.print_self_pick_up_order_receipt)
            OrderReceipt.customer_self_delivery -> StringResourceUtils.getTranslatedString(R.string.print_self_delivery_order_receipt)
            OrderReceipt.checkout -> StringResourceUtils.getTranslatedString(R.string.print_check_out_receipt)
            OrderReceipt.pre_checkout -> StringResourceUtils.getTranslatedString(R.string.print_prepaid_receipt)
            OrderReceipt.report -> StringResourceUtils.getTranslatedString(R.string.print_report_receipt)
            OrderReceipt.temporary_table_code -> StringResourceUtils.getTranslatedString(R.string.code_temporary_code)
            OrderReceipt.refund -> StringResourceUtils.getTranslatedString(R.string.bill_number_refund_receipt)
        }
    }

    /**
     * Prints a sample through an unsaved PrinterEntity built from the current fields, so the test
     * reflects edits that are not yet saved. The currency symbol is empty when the lookup fails.
     */
    fun printTest() {
        viewModelScope.launch {
            val shopId = ShopUtil.getShopId(shopRepository)
            val currencyCode =
                printerRepository.getCustomCurrencySymbol(shopId).getOrNull()?.getCurrencyByStatus()
                    ?: ""

            val testSetting = PrinterEntity(
                sn = snState.value,
                printer_brand = printBrand.value,
                printer_mode = printMode.value,
                print_width = paperWidthType,
                printerResolution = resolution.value,
                isResolutionManually = cutEnabled.value,
                manuallyWidth = paperWidthDp.value.toInt()
            )
            // Text mode on a non-Star brand goes through TestTemplate, using the MAC address for
            // Bluetooth and the sn otherwise. Image mode and Star printers go through PrintTester,
            // using the sn.
            if (printMode.value == "text" && printBrand.value != "star") {

                val printerAddress =
                    if (connectType.value == "bluetooth") bluetoothDevice.value?.address.orEmpty() else snState.value
                TestTemplate.printTest(printerAddress, testSetting, currencyCode)
            } else {
                PrintTester.printTest(snState.value, testSetting, currencyCode)
            }
        }

    }

    /**
     * Parts that are missing become empty. For example, 192.168.1 fills three fields and leaves
     * the fourth blank, and lanIp then rejects the result.
     */
    fun splitSn(sn: String) {
        snState.value = sn
        val snArr = sn.split(".")
        ipPart1.value = snArr.getOrElse(0) { "" }
        ipPart2.value = snArr.getOrElse(1) { "" }
        ipPart3.value = snArr.getOrElse(2) { "" }
        ipPart4.value = snArr.getOrElse(3) { "" }
    }

    /**
     * Stored as bluetooth_device_name. For Star it joins the interface type and the identifier
     * with a colon; otherwise it gives the IP, the Bluetooth name or the USB product name,
     * depending on connectType.
     */
    @SuppressLint("MissingPermission")
    fun deviceLabel(): String {
        if (printBrand.value == "star") {
            return "${starPrinter.value?.connectionSettings?.interfaceType}:${starPrinter.value?.connectionSettings?.identifier}"
        } else {

            return when (connectType.value) {
                "lan" -> lanIp()

                "bluetooth" -> bluetoothDevice.value?.name.orEmpty()

                "usb" -> usbDevice.value?.productName.orEmpty()

                else -> ""
            }
        }
    }

    /**
     * All checks run on the caller's thread and return with a toast at the first failure; nothing
     * is written until they all pass and the IO coroutine starts.
     */
    @SuppressLint("MissingPermission")
    fun saveSettings(context: Context) {
        // 打印机昵称为空
        if (printerName.value.isEmpty()) {
            ToastUtil.showFailureIcon(R.string.print_please_input_name)
            return
        }
        // 通用型打印机（蓝牙/局域网/USB）未连接校验
        if (printBrand.value == "universal") {
            if (bluetoothDevice.value == null && connectType.value == "bluetooth") {
                ToastUtil.showFailureIcon(R.string.print_please_select_a_printer)
                return
            }
            if (lanIp().isBlank() && connectType.value == "lan") {
                ToastUtil.showPlainRes(R.string.check_your_ip)
                return
            }
            if (usbDevice.value == null && connectType.value == "usb") {
                ToastUtil.showFailureIcon(R.string.print_please_select_a_printer)
                return
            }
        }

        // 星瞳打印机未连接校验
        if (printBrand.value == "star") {
            if (starPrinter.value == null) {
                ToastUtil.showFailureIcon(R.string.print_please_select_a_printer)
                return
            }
        }

        // 检查至少选择一种小票类型
        if (!kitchenReceiptChecked.value && !orderReceiptChecked.value) {
            ToastUtil.showFailureIcon(R.string.print_select_at_least_one_receipt)
            return
        }

        // 设置 SN（仅添加模式）
        if (settingType == SettingType.ADD_PRINTER) {
            // 非通用型不能修改sn
            snState.value = when (printBrand.value) {
                "universal" -> connectionAddress()
                "star" -> {
                    // In add mode, a Star printer uses its device identifier as sn and any other
                    // fixed brand uses its brand key. Adding a second printer of the same fixed
                    // brand therefore hits the duplicate check further down.
                    starPrinter.value?.connectionSettings?.identifier ?: ""
                }

                else -> printBrand.value
            }
        }

        // 通过检查后开始组装设置数据
        val orderSettings: List<OrderSetting>? = if (orderReceiptChecked.value) {
            // Each receipt card appends its own settings to receiptList, and the whole list
            // becomes a single OrderSetting together with the price and order-number switches.
            val receiptList: java.util.ArrayList<ReceiptSetting> = arrayListOf()
            orderReceipts.forEach { it.mapSettingListExtension(receiptList) }
            listOf(OrderSetting(receiptList, printPriceSwitch.value, printOrderSwitch.value))
        } else {
            null
        }

        // 组装后厨小票设置（如果启用）
        val kitchenSettings: java.util.ArrayList<KitchenSetting>? = if (kitchenReceiptChecked.value) {
            // Each kitchen card appends its settings to kitchenList; the list stays null when
            // kitchen receipts are off.
            val kitchenList: java.util.ArrayList<KitchenSetting> = arrayListOf()
            // Every order channel prints, as on the tag printer page.
            kitchenReceipts.forEach { it.mapSettingListExtension(kitchenList, "other_channels", OrderPrintChannelSetting.allEnabled(), true, true) }
            kitchenList
        } else {
            null
        }

        // A null list means that kind of receipt is off; when the page loads, a null list turns
        // the matching switch off.
        val printerSetting = PrinterSetting(order_setting_list = orderSettings, kitchen_setting_list = kitchenSettings)


        // 最终保存数据
        viewModelScope.launch(Dispatchers.IO) {
            // Star printers are always saved in bitmap mode, with their Star interface as
            // printer_type; every printer gets the universal_receipt command type.
            val finalPrinter = PrinterEntity(
                sn = snState.value,
                name = printerName.value,
                bluetooth_device_name = deviceLabel(),
                shop_id = ShopUtil.getShopId(shopRepository),
                // 星瞳的时候连接类型还是星瞳自身的连接类型
                printer_type = if (printBrand.value == "star") starConnectType.value else connectType.value,
                printer_brand = printBrand.value,
                printer_command_type = "universal_receipt",
                printer_mode = if (printBrand.value == "star") "bitmap" else printMode.value,
                print_setting = printerSetting,
                print_width = paperWidthType,
                isRetry = receiptEnabled.value,
                printerResolution = resolution.value,
                isResolutionManually = cutEnabled.value,
                manuallyWidth = paperWidthDp.value.toInt()
            )

            // Any brand other than universal, star included, gets the translated brand name as
            // its name, replacing what the user typed.
            if (printBrand.value.isNotEmpty() && printBrand.value != "universal") {
                finalPrinter.name =
                    StringResourceUtils.getTranslatedString(brandNameRes(printBrand.value))
            }

            // The edit path keeps the original creation time, stamps update_at and then chooses
            // how to re-key the record: fixed brand, Star, or universal by connection type.
            if (settingType != SettingType.ADD_PRINTER) {
                finalPrinter.update_at = TimeUtils.getNowMills()
                finalPrinter.create_at = createAt
                if (printBrand.value.isNotEmpty() && printBrand.value != "universal" && printBrand.value != "star") {
                    // If a fixed brand's sn differs from its brand key, the save is refused when
                    // that key is already stored. Otherwise the old record is deleted and the
                    // entity is saved under the brand key.
                    if (printBrand.value != snState.value) {
                        //先查询有没有重复的
                        val existPrinter = printerRepository.getPrinterBySn(
                            ShopUtil.getShopId(shopRepository),
                            printBrand.value
                        )
                        if (existPrinter != null) {
                            ToastUtil.showFailureIcon(
                                R.string.print_printer_already_exists
                            )
                            return@launch
                        }
                    }
                    printerRepository.deletePrinter(
                        ShopUtil.getShopId(shopRepository),
                        originalSn
                    )
                    //将 printBrand 保存到 sn 上
                    finalPrinter.sn = printBrand.value
                    finalPrinter.name =
                        StringResourceUtils.getTranslatedString(brandNameRes(printBrand.value))
                    printerRepository.savePrinter(finalPrinter)
                    // Drops any open connection under this brand key after the settings are
                    // rewritten.
                    PrinterConnectionService.disconnect(printBrand.value)
                } else if (printBrand.value.isNotEmpty() && printBrand.value == "star") {
                    // 星瞳直接使用 sn，存在旧记录时先删除
                    val existPrinter = printerRepository.getPrinterBySn(
                        ShopUtil.getShopId(shopRepository),
                        originalSn
                    )
                    // Star removes the old record only if it exists, then saves under the selected
                    // device's identifier.
                    if (existPrinter != null) {
                        printerRepository.deletePrinter(
                            ShopUtil.getShopId(shopRepository),
                            originalSn
                        )
                    }
                    finalPrinter.sn = starPrinter.value?.connectionSettings?.identifier ?: ""
                    printerRepository.savePrinter(finalPrinter)
                } else {
                    when (connectType.value) {
                        "bluetooth" -> {
                            // addressChanged is true when a different Bluetooth device was picked.
                            // A clash with a stored printer is an error only in that case, so
                            // saving the same device again passes.
                            val addressChanged = bluetoothDevice.value?.address.orEmpty() != snState.value
                            val existPrinter = printerRepository.getPrinterBySn(
                                ShopUtil.getShopId(shopRepository),
                                bluetoothDevice.value?.address.orEmpty()
                            )
                            if (addressChanged && existPrinter != null) {
                                ToastUtil.showFailureIcon(
                                    R.string.print_printer_already_exists
                                )
                                return@launch
                            }
                            // Deleting under originalSn before saving turns the save into a rename
                            // when the address changed.
                            printerRepository.deletePrinter(
                                ShopUtil.getShopId(shopRepository),
                                originalSn
                            )
                            finalPrinter.sn = bluetoothDevice.value?.address.orEmpty()
                            printerRepository.savePrinter(finalPrinter)
                            // 这里走自动连接
                            PrinterHelper.autoConnectPrinter(listOf(finalPrinter)) {


                            }
                        }

                        "usb" -> {
                            // Same rule as Bluetooth, with the USB vid/pid string as the address.
                            val addressChanged = connectionAddress() != snState.value
                            val existPrinter = printerRepository.getPrinterBySn(
                                ShopUtil.getShopId(shopRepository),
                                connectionAddress()
                            )
                            if (addressChanged && existPrinter != null) {
                                ToastUtil.showFailureIcon(
                                    R.string.print_printer_already_exists
                                )
                                return@launch
                            }
                            printerRepository.deletePrinter(
                                ShopUtil.getShopId(shopRepository),
                                originalSn
                            )
                            finalPrinter.sn = connectionAddress()
                            printerRepository.savePrinter(finalPrinter)
                            // 这里走自动连接
                            PrinterHelper.autoConnectPrinter(listOf(finalPrinter)) {


                            }
                        }

                        "lan" -> {
                            val ip = lanIp()
                            val existPrinter = printerRepository.getPrinterBySn(
                                ShopUtil.getShopId(shopRepository),
                                lanIp()
                            )
                            // Here the IP is compared with originalSn, so saving the same address
                            // again passes even though a record under it exists.
                            if (lanIp() != originalSn && existPrinter != null) {
                                ToastUtil.showFailureIcon(
                                    R.string.print_printer_already_exists
                                )
                                return@launch
                            }
                            printerRepository.deletePrinter(
                                ShopUtil.getShopId(shopRepository),
                                originalSn
                            )
                            finalPrinter.sn = ip
                            printerRepository.savePrinter(finalPrinter)
                        }
                    }
                }
                // Shown after any edit branch that did not return early, followed by the update
                // tracking event.
                ToastUtil.showSuccess(R.string.print_save_successfully)
                UserEventTracker.trackUserEvent("MBLog_action_print_setting_update", finalPrinter)
            } else {
                // Add mode refuses any sn already stored for the shop, for example a second
                // Bluetooth printer with the same MAC address.
                val existPrinter = printerRepository.getPrinterBySn(
                    ShopUtil.getShopId(shopRepository),
                    snState.value
                )
                if (existPrinter != null) {
                    ToastUtil.showFailureIcon(
                        R.string.print_printer_already_exists
                    )
                    return@launch
                }
                // Only newly added printers get a fresh creation time; edits keep createAt.
                finalPrinter.create_at = TimeUtils.getNowMills()
                printerRepository.savePrinter(finalPrinter)
                ToastUtil.showSuccess(R.string.print_add_successfully)
                UserEventTracker.trackUserEvent("MBLog_action_print_setting_save", finalPrinter)
                // 这里走自动连接
                PrinterHelper.autoConnectPrinter(listOf(finalPrinter)) {


                }

            }
            // Every failure returns from the coroutine earlier, so the refresh event, the 500 ms
            // pause and the finish happen only after a successful save.
            AppWebSocketManager.printSettingEvents.emit("upload print setting")
            delay(500)
            (context as PrinterSettingDetailActivity).finish()

        }
    }

    /**
     * Stops any LAN search this view model started.
     */
    override fun onDestroy(owner: LifecycleOwner) {
        super.onDestroy(owner)
        lanDiscovery?.stopDiscovery()
    }

    ////////////////星瞳打印机素材------start////////////////////////
    fun startDorveNo(context: Context, connectType: String) {
        // Finds Star printers over one interface and collects every device found into starPrinters
        // after clearing earlier results. An unknown connectType leaves the interface list empty.
        val interfaceTypes: MutableList<InterfaceType> = mutableListOf()

        when (connectType) {
            "bluetooth" -> interfaceTypes.add(InterfaceType.Bluetooth)
            "usb" -> interfaceTypes.add(InterfaceType.Usb)
            "lan" -> interfaceTypes.add(InterfaceType.Lan)
        }

        // 检查蓝牙权限
        if (interfaceTypes.contains(InterfaceType.Bluetooth) && !hasBluetoothPermission(context)) {
            // Without the permission the search is not started at all.
            ToastUtil.showPlainToast("PERMISSION ERROR: You have to allow Nearby devices to use the Bluetooth printer.")
            return
        }

        try {
            discoveryManager?.cancel()
            starPrinters.clear()

            discoveryManager = StarDeviceDiscoveryManagerFactory.create(interfaceTypes, context)
            // The same 10-second timeout that startPrinterDiscovery uses.
            discoveryManager?.applySettings(10000)

            discoveryManager?.let {
                it.setListener(object : Manager.Listener {
                    override fun onPrinterFound(printer: PrinterManager) {
                        // Each found device is wrapped in a StarPrinter bound to context. Because
                        // starPrinters is a plain list, these additions do not recompose the UI by
                        // themselves.
                        starPrinters.add(StarPrinter(printer.connectionSettings, context))
                    }

                    override fun onFinished() {
                    }
                })

                it.launch()
            }
        } catch (e: Exception) {
            // Any exception from creating or launching the search is shown as a toast instead of
            // being thrown.
            ToastUtil.showPlainToast("Star Discovery Error: $e")
        }
    }

    /**
     * Used when editing a star printer. Unlike startDorveNo it does not fill starPrinters.
     */
    fun startPrinterDiscovery(
        context: Context,
        connectType: String,
        printerSn: String,
    ) {
        // The interface list is built the same way as in startDorveNo; unknown types leave it
        // empty.
        val interfaceTypes: MutableList<InterfaceType> = ArrayList<InterfaceType>()

        // 根据连接类型添加接口
        when (connectType) {
            "bluetooth" -> interfaceTypes.add(InterfaceType.Bluetooth)
            "usb" -> interfaceTypes.add(InterfaceType.Usb)
            "lan" -> interfaceTypes.add(InterfaceType.Lan)
        }

        // 检查蓝牙权限
        if (interfaceTypes.contains(InterfaceType.Bluetooth) && !hasBluetoothPermission(context)) {
            ToastUtil.showPlainToast("PERMISSION ERROR: You have to allow Nearby devices to use the Bluetooth printer.")
            return
        }

        try {
            discoveryManager?.cancel() // Stop any existing discovery

            // Create a new DiscoveryManager using the factory method
            discoveryManager = StarDeviceDiscoveryManagerFactory.create(interfaceTypes, context)

            // A null manager means there is nothing to search with, so the function exits quietly.
            if (discoveryManager == null) return

            discoveryManager!!.applySettings(10000) // Set a 10-second timeout
            discoveryManager!!.setListener(object : Manager.Listener {
                // 找到与已保存 sn 相同的打印机时选中它
                override fun onPrinterFound(printer: PrinterManager) {
                    // Only an exact identifier match selects the printer; if nothing matches
                    // before the timeout, starPrinter keeps its previous value.
                    if (printer.connectionSettings.identifier == printerSn) {
                        starPrinter.value = StarPrinter(printer.connectionSettings, context)
                    }
                }

                override fun onFinished() {
                }
            })
            discoveryManager!!.launch() // Start the discovery process

        } catch (e: java.lang.Exception) {
            ToastUtil.showPlainToast("Star Discovery Error: $e")
        }
    }


    ////////////////星瞳打印机素材------end////////////////////////

    fun lanIp(): String {
        // 拼接局域网ip
        val sb = StringBuffer()
        sb.append(ipPart1.value)
        sb.append(".")
        sb.append(ipPart2.value)
        sb.append(".")
        sb.append(ipPart3.value)
        sb.append(".")
        sb.append(ipPart4.value)
        val ipRegex =
            "([1-9]|[1-9]\\d|1\\d{2}|2[0-4]\\d|25[0-5])(\\.(\\d|[1-9]\\d|1\\d{2}|2[0-4]\\d|25[0-5])){3}"
        return if (sb.toString().matches(Regex(ipRegex))) {
            sb.toString()
        } else {
            ""
        }
    }

    /**
     * Choosing bluetooth, LAN or USB sets the brand to universal, choosing star sets it to star,
     * and internal leaves the brand as it was. The first LAN or Bluetooth choice opens its search
     * dialog once, while USB rescans devices every time it is chosen.
     */
    fun onConnectTypeChanged(newType: String) {
        connectType.value = newType
        if (connectType.value == "lan" || connectType.value == "bluetooth" || connectType.value == "usb") {
            printBrand.value = "universal"
        }
        // 连接类型变更后的 UI 逻辑
        if (connectType.value == "lan" && !lanHintShown) {
            lanSwitch.value = true
            lanHintShown = true
        } else if (connectType.value == "bluetooth" && !bluetoothHintShown) {
            bluetoothSwitch.value = true
            bluetoothHintShown = true
        } else if (connectType.value == "usb") {
            refreshUsbDevices()
        } else if (connectType.value == "star") {
            printBrand.value = "star"
        } else if (connectType.value == "internal") {
            // 内置打印机无需额外处理
        }
    }

}
