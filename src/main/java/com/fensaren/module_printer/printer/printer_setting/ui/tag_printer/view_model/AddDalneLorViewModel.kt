/*
 * Backs an add-or-edit screen for a tag printer by holding the form as Compose state: name, brand,
 * connection type, the chosen Bluetooth, LAN or USB address, and print options. initForPrinter
 * must run first. It either starts a blank KitchenReceiptModel or fills every field from the
 * stored PrinterEntity through loadPrinterDetail. validateAndSave checks the input, rejects a
 * serial already used in the shop, and then calls savePrinter. savePrinter builds a PrinterEntity,
 * writes it through PrinterRepository, emits a sync event and closes the Activity. printTestTag
 * and searchBrotherPrinters talk to real printers, using the stored entity and the Brother network
 * search.
 */
package com.fensaren.module_printer.printer.printer_setting.ui.tag_printer.view_model

import android.app.Activity
import android.bluetooth.BluetoothDevice
import android.content.Context
import android.hardware.usb.UsbDevice
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.printer.BluetoothHelper
import brother.BrotherPrinterSearcher
import com.blankj.utilcode.util.Utils
import com.blankj.utilcode.util.LogUtils
import com.obvovan.sdk.lmprinter.PrinterModel
import com.fensaren.data.printer.repository.PrinterRepository
import com.fensaren.data.shop.repository.ShopRepository
import com.fensaren.export_db.entity.KitchenSetting
import com.fensaren.export_db.entity.OrderPrintChannelSetting
import com.fensaren.export_db.entity.PrinterEntity
import com.fensaren.export_db.entity.PrinterSetting
import com.fensaren.module_common.ext.emitLogged
import com.fensaren.module_common.utils.ShopUtil
import com.fensaren.module_common.ws.WebSocketHub
import com.fensaren.module_printer.R
import com.fensaren.module_printer.printer.printer_setting.detail.model.KitchenReceiptModel
import com.fensaren.module_printer.printer.printer_setting.detail.model.mapSettingListExtension
import com.fensaren.project_common.new_printer.PrinterConnectType
import com.fensaren.project_common.new_printer.PrinterConnectionManager
import com.fensaren.project_common.new_printer.model.PrintDataModel
import com.fensaren.project_common.new_printer.model.PrinterInfoModel
import com.fensaren.project_common.new_printer.model.getTagPrintTestData
import ext.orFalse
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import event.AppEventHub
import app.printer.TicketIdGenerator
import app.printer.UsbDeviceUtils
import app.printer.UsbPrinterHelper
import kotlinx.coroutines.Dispatchers
import app.utils.ResourceHelper
import app.common.util.ToastUtil
import app.utils.UserEventTracker

/**
 * The repositories come in through the constructor. ShopRepository only supplies the shop id, and
 * PrinterRepository handles all printer reads and writes.
 */
class AddDalneLorViewModel(
    private val shopRepository: ShopRepository,
    private val printerRepository: PrinterRepository
) : ViewModel() {

    /**
     * This is the stored entity being edited. It stays null for a new printer or when the id
     * lookup finds nothing. savePrinter takes create_at from it, and deletePrinter and
     * printTestTag dereference it with !!.
     */
    private var printer: PrinterEntity? = null
    /**
     * savePrinter dereferences this with !!, so initForPrinter must have set it before any save.
     */
    private var kitchenReceiptModel: KitchenReceiptModel? = null

    /**
     * The UI edits the name through getPrinterName. An empty value makes validateAndSave stop with a
     * warning.
     */
    private var name = mutableStateOf("")

    fun getPrinterName(): MutableState<String> {
        return name
    }

    /** Whether the name input dialog shows: the name field opens it, its two buttons close it. */
    val dialogVisible = mutableStateOf(false)

    /** Whether the delete confirmation shows: the top bar's delete button opens it. */
    private val deleteDialogVisible = mutableStateOf(false)

    fun deleteDialogVisible(): MutableState<Boolean> {
        return deleteDialogVisible
    }

    private val isBluetoothSearching = mutableStateOf(false)
    private val isUsbSearching = mutableStateOf(false)

    fun getIsUsbSearching(): MutableState<Boolean> {
        return isUsbSearching
    }

    fun getIsBluetoothSearching(): MutableState<Boolean> {
        return isBluetoothSearching
    }

    /**
     * Holds either "brother" or empty, and savePrinter stores empty as "universal". With
     * "brother", paired Bluetooth devices are filtered by model, and choosing LAN starts a network
     * search.
     */
    var printerBrand = mutableStateOf("")
    /**
     * Lists the transports together with the brand. Picking "brother" in onConnectTypeChanged sets
     * printerBrand and leaves printerType as it was.
     */
    var connectTypes = mutableStateListOf(
        "bluetooth",
        "lan",
        "usb",
        "brother"
    )

    /**
     * Holds "bluetooth", "lan" or "usb". It decides where resolveSelectedAddress reads the address
     * and which validateAndSave checks apply.
     */
    var printerType = mutableStateOf("")
    var supportedConnectTypes = mutableStateListOf(
        "bluetooth",
        "lan",
        "usb"
    )

    /**
     * The four IPv4 octets are edited separately. getLanIpAddress joins and validates them, and
     * loadPrinterDetail and searchBrotherPrinters fill them by splitting an address on dots.
     */
    private val ipSegment1 = mutableStateOf("")
    private val ipSegment2 = mutableStateOf("")
    private val ipSegment3 = mutableStateOf("")
    private val ipSegment4 = mutableStateOf("")
    var selectedBluetoothDevice: MutableState<BluetoothDevice?> = mutableStateOf(null)
    /**
     * This is a plain list, not snapshot state, so Compose does not observe changes to it by
     * itself. Only loadUsbDevices refills it.
     */
    private val usbDevices = mutableListOf<UsbDevice>()
    var selectedUsbDevice: MutableState<UsbDevice?> = mutableStateOf(null)

    fun getUsbDevices() = usbDevices

    /**
     * Replaces the list only when the finder returns a non-empty result. A null or empty scan
     * keeps the earlier entries.
     */
    fun loadUsbDevices() {
        UsbPrinterHelper.findPrinterDevices(Utils.getApp()).let {
            if (!it.isNullOrEmpty()) {
                usbDevices.clear()
                usbDevices.addAll(it)
            }
        }
    }

    // Prompt flags: each prompt is shown only the first time its connect type is chosen
    private var showLanPrompt = false
    /**
     * These flags are set only to true here, so each prompt is raised at most once for the
     * lifetime of the view model.
     */
    private var showBluetoothPrompt = false
    var lanPromptVisible = mutableStateOf(false)
    var bluetoothPromptVisible = mutableStateOf(false)

    /**
     * The value -1 marks a new printer, and isNewPrinter checks for it. Any other value is the id
     * handed to initForPrinter.
     */
    private var printerId = -1

    /**
     * For an existing printer, the details load before the USB scan runs. The scan therefore does
     * not affect which device loadPrinterDetail selects, because that method uses its own finder.
     */
    suspend fun initForPrinter(id: Int) {
        printerId = id
        if (isNewPrinter()) {
            // 添加
            kitchenReceiptModel = KitchenReceiptModel()
        } else {
            // 修改
            loadPrinterDetail(id)
            loadUsbDevices()
        }
    }

    fun isNewPrinter(): Boolean {
        return printerId == -1
    }

    private val isLoadingDevices = mutableStateOf(false)

    fun getIsLoadingDevices() = isLoadingDevices

    /**
     * Kept as text for the input field. savePrinter stores an empty value as 0 and otherwise
     * converts it with toInt.
     */
    var galraVex = mutableStateOf("0")
    var printWidth = mutableStateOf(0)
    private val printQrCode = mutableStateOf(false)

    fun getPrintQrCode(): MutableState<Boolean> {
        return printQrCode
    }

    var printMode = mutableStateOf("text")      // 打印模式：text / bitmap

    var printModeValue = mutableStateOf(0)      // 打印模式对应的数值（text 为 0，bitmap 为 1）


    /**
     * 型号名若由三段组成，只取前两段作为匹配键，否则使用完整型号名
     */
    fun toModelKey(model: PrinterModel): String {
        // For example, a model named A_B_C gives the key A_B, while a model named A_B keeps A_B.
        val parts = model.name.split("_")
        return if (parts.size == 3) parts.take(2).joinToString("_") else model.name
    }

    // 名称中的 '-' 统一为 '_' 后，判断是否包含任一型号的匹配键
    fun isKnownPrinterModel(modelName: String): Boolean {
        // For example, the name X-Y-9 becomes X_Y_9, which matches a model whose key is X_Y.
        val normalized = modelName.replace("-", "_")
        return PrinterModel.values().any { model ->
            normalized.contains(toModelKey(model))
        }
    }

    /**
     * For the Brother brand, only paired devices whose name matches a known model are returned.
     * Any other brand gets every paired device. A null result from getBondedDevices stays null.
     */
    fun getBrotherBluetoothDevices(): Set<BluetoothDevice>? {
        return if (printerBrand.value == "brother") {
            BluetoothHelper
                .getBondedDevices()
                ?.filter { device -> isKnownPrinterModel(device.name) }
                ?.toSet()
        } else {
            BluetoothHelper.getBondedDevices()
        }
    }

    fun getLanIpAddress(): String {
        val ipAddress = StringBuffer()
        ipAddress.append(ipSegment1.value)
            .append(".")
            .append(ipSegment2.value)
            .append(".")
            .append(ipSegment3.value)
            .append(".")
            .append(ipSegment4.value)

        val regexPattern: String =
            "([1-9]|[1-9]\\d|1\\d{2}|2[0-4]\\d|25[0-5])(\\.(\\d|[1-9]\\d|1\\d{2}|2[0-4]\\d|25[0-5])){3}"

        val regex: Regex = regexPattern.toRegex()

        return if (regex.matches(ipAddress.toString())) {
            ipAddress.toString()
        } else {
            ""
        }
    }

    /**
     * This value is stored as the printer's sn: a Bluetooth MAC address, a checked IP, or the key
     * from UsbDeviceUtils. It is "" when nothing valid is selected.
     */
    private fun resolveSelectedAddress(): String {
        return when (printerType.value) {
            "bluetooth" -> selectedBluetoothDevice.value?.address ?: ""
            "lan" -> getLanIpAddress()
            "usb" -> selectedUsbDevice.value?.let {
                UsbDeviceUtils.getDeviceKey(it)
            } ?: ""
            else -> ""
        }
    }

    /**
     * when runs only its first matching branch. The first failed check shows a message and
     * returns, and the USB permission branch is reached only once a USB device is known to be
     * selected. Without permission, the method requests it and aborts, so the user saves again
     * after granting it.
     */
    fun validateAndSave(
        context: Context
    ) {
        when {
            name.value.isEmpty() -> {
                ToastUtil.showFailureIcon(R.string.print_please_input_name)
                return
            }

            selectedBluetoothDevice.value == null && printerType.value == "bluetooth" -> {
                ToastUtil.showFailureIcon(R.string.print_please_select_a_printer)
                return
            }

            getLanIpAddress().isBlank() && printerType.value == "lan" -> {
                ToastUtil.showFailureIcon(R.string.check_your_ip)
                return
            }

            selectedUsbDevice.value == null && printerType.value == "usb" -> {
                ToastUtil.showFailureIcon(R.string.print_please_select_a_printer)
                return
            }

            printerType.value == "usb" -> {
                selectedUsbDevice.value?.let {
                    val usbHelper = UsbPrinterHelper
                    val hasPermission = usbHelper.hasUsbPermission(
                        Utils.getApp(), it
                    )
                    if (!hasPermission) {
                        usbHelper.ensureUsbPermission(Utils.getApp(), it)
                        ToastUtil.showFailureIcon(R.string.print_please_authorize_usb_printer)
                        return
                    }
                }
            }
        }
        // The serial must be unique within the shop. An edit that keeps its own sn skips the
        // lookup so the printer does not collide with itself.
        viewModelScope.launch {
            val shopId = ShopUtil.resolveShopId(shopRepository)
            if (isNewPrinter()) {
                if (printerRepository.getPrinterBySn(shopId, resolveSelectedAddress()) == null) {
                    savePrinter(context, null)
                } else {
                    ToastUtil.showFailureIcon(R.string.print_printer_already_exists)
                }
            } else {
                if (resolveSelectedAddress() != printer?.sn) {
                    if (printerRepository.getPrinterBySn(
                            shopId,
                            resolveSelectedAddress()
                        ) == null
                    ) {
                        savePrinter(context, printer)
                    } else {
                        ToastUtil.showFailureIcon(R.string.print_printer_already_exists)
                    }
                } else {
                    savePrinter(context, printer)
                }
            }
        }
    }

    fun getPrinter() = printer

    fun getKitchenReceiptModel() = kitchenReceiptModel

    /**
     * The printer argument is the original entity, or null for a new one. Only its create_at and
     * id are used here.
     */
    fun savePrinter(
        context: Context,
        printer: PrinterEntity?
    ) {
        // The field named bluetooth_device_name holds a display name for every type: the Bluetooth
        // name, the IP text, or the USB product name.
        val deviceName = when (printerType.value) {
            "bluetooth" -> selectedBluetoothDevice.value?.name ?: ""
            "lan" -> getLanIpAddress()
            "usb" -> {
                var result = ""
                selectedUsbDevice.value?.let {
                    result = it.productName ?: ""
                }
                result
            }

            else -> ""
        }

        // Builds the kitchen setting list from kitchenReceiptModel with every order channel
        // enabled. loadPrinterDetail later reads back only the first entry.
        val list = arrayListOf<KitchenSetting>()
        kitchenReceiptModel!!.mapSettingListExtension(
            list, "other_channels", OrderPrintChannelSetting.allEnabled(), true, true
        )

        var setting = PrinterSetting(null, list)

        // 保存前：若是 USB，预申请权限
        if (printerType.value == "usb") {
            // Permission is requested again here, before the write starts.
            UsbPrinterHelper.ensureUsbPermission(
                Utils.getApp(), selectedUsbDevice.value
            )
        }

        // The entity is built inside the coroutine, so resolveSelectedAddress reads the selection
        // as it is when the coroutine runs.
        viewModelScope.launch(Dispatchers.IO) {
            val shopId = ShopUtil.resolveShopId(shopRepository)
            val printerEntity = PrinterEntity(
                sn = resolveSelectedAddress(),
                name = name.value,
                bluetooth_device_name = deviceName,
                shop_id = shopId,
                printer_type = printerType.value,
                printer_brand = printerBrand.value.ifEmpty { "universal" },
                printer_language = "tspl",
                printer_mode = printMode.value,
                print_setting = setting,
                print_width = printWidth.value,
                feed_length = if (galraVex.value.isEmpty()) 0 else galraVex.value.toInt(),
                isPrintQrCode = printQrCode.value
            )

            // Keeps the original creation time on edits, so only new printers get a fresh
            // timestamp.
            if (printer == null) {
                printerEntity.create_at = System.currentTimeMillis()
            } else {
                printerEntity.create_at = printer.create_at
            }
            // An edit replaces the record instead of updating it. The old row is deleted by its
            // id, or by -1 when that id is null, and the new entity is then inserted.
            if (isNewPrinter()) {
                printerRepository.savePrinter(printerEntity)
                ToastUtil.showSuccess(R.string.print_add_successfully)
                UserEventTracker.trackUserEvent("MBLog_action_print_setting_save", printerEntity)
            } else {
                printer?.let {
                    printerRepository.deletePrinter(
                        it.id ?: -1, shopId
                    )
                }
                printerRepository.savePrinter(printerEntity)
                ToastUtil.showSuccess(R.string.print_save_successfully)
                UserEventTracker.trackUserEvent("MBLog_action_print_setting_update", printerEntity)
            }
            // After the sync event is emitted, the code waits 500 ms and finishes the screen. The
            // context must be an Activity, or the cast throws ClassCastException.
            WebSocketHub.instance.syncEvents().emitLogged("save_print")
            delay(500)
            (context as Activity).finish()
        }
    }

    /**
     * When the brand is Brother, each switch to LAN starts a search. The first switch to LAN or
     * Bluetooth shows its prompt and returns early. A switch to USB requests permission first and
     * then rescans.
     */
    fun onPrinterTypeChanged(newType: String) {
        printerType.value = newType

        if (printerBrand.value == "brother" && printerType.value == "lan") {
            searchBrotherPrinters()
        }
        if (printerType.value == "lan" && !showLanPrompt) {
            lanPromptVisible.value = true
            showLanPrompt = true
            return
        }
        if (printerType.value == "bluetooth" && !showBluetoothPrompt) {
            bluetoothPromptVisible.value = true
            showBluetoothPrompt = true
            return
        }

        if (printerType.value == "usb") {
            val app = Utils.getApp()
            UsbPrinterHelper.ensureUsbPermission(app)
            loadUsbDevices()
        }
    }

    /**
     * "brother" only sets the brand, and any other value clears the brand and becomes the
     * transport. Unlike onPrinterTypeChanged, the USB path here rescans without requesting
     * permission and starts no Brother search.
     */
    fun onConnectTypeChanged(newType: String) {
        if (newType == "brother") {
            printerBrand.value = newType
            if (printerType.value == "bluetooth") {
                if (selectedBluetoothDevice.value != null) {
                    if (getBrotherBluetoothDevices()?.firstOrNull { it.address == selectedBluetoothDevice.value?.address } == null) {
                        var blue = selectedBluetoothDevice.value
                    }
                }
            }
        } else {
            printerBrand.value = ""
            printerType.value = newType
            if (printerType.value == "lan" && !showLanPrompt) {
                lanPromptVisible.value = true
                showLanPrompt = true
                return
            }
            if (printerType.value == "bluetooth" && !showBluetoothPrompt) {
                bluetoothPromptVisible.value = true
                showBluetoothPrompt = true
                return
            }
            if (printerType.value == "usb") {
                loadUsbDevices()
            }
        }
    }

    /**
     * Needs a loaded printer. The delete and the "delete_print" sync event happen in one
     * coroutine, followed by a log line with the shop id and sn.
     */
    fun deletePrinter() {
        viewModelScope.launch(Dispatchers.IO) {
            printer!!.let {
                printerRepository.deletePrinter(
                    it.id ?: -1, ShopUtil.resolveShopId(shopRepository)
                )
                WebSocketHub.instance.syncEvents().emitLogged("delete_print")
                LogUtils.i("shopId:${ShopUtil.resolveShopId(shopRepository)},sn:${printer?.sn} 删除成功")
            }
        }
    }

    fun getIpSegment1(): MutableState<String> {
        return ipSegment1
    }

    fun getIpSegment2(): MutableState<String> {
        return ipSegment2
    }

    fun getIpSegment3(): MutableState<String> {
        return ipSegment3
    }

    fun getIpSegment4(): MutableState<String> {
        return ipSegment4
    }

    /**
     * Permission is requested as soon as a device is picked, so that validateAndSave is less
     * likely to stop at the permission check.
     */
    fun onUsbDeviceSelected(usb: UsbDevice) {
        selectedUsbDevice.value = usb
        val app = Utils.getApp()
        UsbPrinterHelper.ensureUsbPermission(app, usb)
    }

    /**
     * A null entity resets the fields to empty or default values. A Bluetooth printer is matched
     * to a paired device by the MAC address kept in sn, and an unpaired one leaves the selection
     * null. LAN splits sn into four octets, and USB picks the first device whose serial matches
     * sn.
     */
    suspend fun loadPrinterDetail(printerId: Int) {
        val printerEntity = printerRepository.getPrinterById(printerId)
        printer = printerEntity

        name.value = printerEntity?.name ?: ""
        printerBrand.value = printerEntity?.printer_brand ?: ""
        printerType.value = printerEntity?.printer_type ?: ""
        if (printerType.value == "bluetooth") {
            val bluetoothDevices = BluetoothHelper.getBondedDevices()
            bluetoothDevices?.let { devices ->
                devices.firstOrNull { it.address == printerEntity?.sn }?.let { device ->
                    selectedBluetoothDevice.value = device
                }
            }
        } else if (printerType.value == "lan") {
            printerEntity?.sn?.split(".")?.let {
                ipSegment1.value = it[0]
                ipSegment2.value = it[1]
                ipSegment3.value = it[2]
                ipSegment4.value = it[3]
            }
        } else if (printerType.value == "usb") {
            val devices = UsbPrinterHelper.findPrinterDevices(Utils.getApp())
            devices?.let { list ->
                list.firstOrNull { usb ->
                    UsbDeviceUtils.matchesSerial(usb, printerEntity?.sn ?: "")
                }?.let { device ->
                    selectedUsbDevice.value = device
                }
            }
        }

        // Reads only the first kitchen setting entry, which holds the product scope and its
        // print-all flag.
        var model = KitchenReceiptModel()
        printerEntity?.print_setting?.kitchen_setting_list?.firstOrNull()?.let { kItem ->
            model.printProductScope = kItem.print_product_setting
            model.isAllProduct.value = kItem.print_product_setting.is_print_all.orFalse()
        }

        kitchenReceiptModel = model
        printWidth.value = (printerEntity?.print_width ?: 0)
        galraVex.value = printerEntity?.feed_length?.toString() ?: "0"
        // 二维码
        printQrCode.value = (printerEntity?.isPrintQrCode == true)
        // 获取打印模式
        if (printerEntity?.printer_mode == "bitmap") {
            printMode.value = "bitmap"
            printModeValue.value = 1
        } else {
            printMode.value = "text"
            printModeValue.value = 0
        }
    }

    /**
     * Prints from the stored entity, not from unsaved form edits, so changes show up only after
     * saving. A new printer has no entity here.
     */
    fun printTestTag() {
        val printerInfo = printer!!.let {
            PrinterInfoModel(
                sn = it.sn,
                connectType = PrinterConnectType.valueOfSafe(it.printer_type, it.sn),
                brandName = it.printer_brand,
                printerCommandType = "tspl",
                printerMode = it.printer_mode
            )
        }


        // Feed length, width and the QR flag all come from the stored printer, and the QR flag
        // counts as false when unset.
        val data = getTagPrintTestData(
            printer!!.feed_length,
            printer!!.print_width,
            printer!!.isPrintQrCode.orFalse()

        )
        val ticketId = TicketIdGenerator.generateCode8888()

        PrinterConnectionManager.sendData(
            printerInfo,
            PrintDataModel(data = data, printerTaskId = ticketId)
        )
    }

    /**
     * Model names are passed with '_' turned into '-', the reverse of the normalization in
     * isKnownPrinterModel. The callback hides the loading indicator and copies the first result's
     * address into the octet fields. An address with fewer than four parts leaves them unchanged.
     */
    fun searchBrotherPrinters() {
        viewModelScope.launch {
            AppEventHub.showLoading(
                ResourceHelper.getString(R.string.common_loading)
            )
            BrotherPrinterSearcher().searchNetworkPrinters(Utils.getApp(), PrinterModel.values()
                .map { it.name.replace('_', '-') }
                .toTypedArray()) { _, _, results ->
                AppEventHub.hideLoading()
                val printerInfo = results.firstOrNull()
                if (printerInfo != null) {
                    val ipSplit = printerInfo.ipAddress.split(".")
                    if (ipSplit.size > 3) {
                        ipSegment1.value = ipSplit[0]
                        ipSegment2.value = ipSplit[1]
                        ipSegment3.value = ipSplit[2]
                        ipSegment4.value = ipSplit[3]
                    }
                }
            }
        }
    }


}
