/*
 * A printer the shop set up on this device, stored as one row of the printer table. The print
 * settings are kept as one JSON column through PrinterSettingConverter. printerStatus is only the
 * connection state of this run and is neither stored nor serialised.
 */
package com.fensaren.export_db.entity

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.Ignore
import androidx.room.PrimaryKey
import com.fensaren.project_common.new_printer.PrinterStatus

@Entity(tableName = "printer")
data class PrinterEntity(
    @PrimaryKey(autoGenerate = true)
    var id: Int? = null,
    @ColumnInfo(name = "shop_id")
    var shop_id: String = "",
    // Address of the printer: the IP for lan, the MAC for bluetooth, the device name for usb.
    var sn: String = "",
    var name: String = "",
    var device_name: String = "",
    var bluetooth_device_name: String = "",
    // Connection type: bluetooth / lan / usb.
    var printer_type: String = "",
    var printer_brand: String = "",
    var printer_language: String = "",
    // Print mode: text / bitmap.
    var printer_mode: String = "",
    var printer_command_type: String = "",
    var print_setting: PrinterSetting = PrinterSetting(),
    // Paper width: 0 is 58mm, anything else 80mm.
    var print_width: Int = 0,
    var feed_length: Int = 0,
    var isPrintQrCode: Boolean? = false,
    var isRetry: Boolean = false,
    var printerResolution: String? = null,
    var isResolutionManually: Boolean? = null,
    var manuallyWidth: Int? = null,
    var create_at: Long = 0,
    var update_at: Long = 0,
) {
    @Ignore
    @Transient
    var printerStatus: MutableState<PrinterStatus> = mutableStateOf(PrinterStatus.disconnected)
}

/**
 * Characters per printed line for this printer's paper: 32 on 58mm paper, 48 on 80mm paper.
 */
fun PrinterEntity.getMaxPaperWidth(printerBrand: String): Int {
    return if (print_width == 0) 32 else 48
}
