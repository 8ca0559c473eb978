/*
 * Rewrites the current shop's saved USB printer records from an old "vendor:product" serial to the
 * full device key, when that key carries a serial number. A mutex runs one pass at a time. For
 * each permitted device, one old match is swapped for a copy: delete, save, track. One hub event
 * follows if anything changed.
 */
package com.fensaren.module_printer.printer.printer_setting

import android.app.Application
import com.blankj.utilcode.util.Utils
import com.fensaren.data.printer.repository.PrinterRepository
import com.fensaren.module_common.ext.emitLogged
import com.fensaren.module_common.ws.WebSocketHub
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import app.utils.UserEventTracker
import user.UserRepository
import app.printer.UsbDeviceUtils
import app.printer.UsbPrinterHelper

class PrinterSettingMigrator(
    private val printerRepository: PrinterRepository,
    private val userRepository: UserRepository
) {
    /**
     * Keeps two concurrent runs from migrating the same record twice.
     */
    private val mutex = Mutex()

    suspend fun migrateUsbSerials() {
        mutex.withLock {
            val ctx: Application? = Utils.getApp()
            val shopId = userRepository.getUserInfo()?.user?.shopId ?: ""
            // With no shop id, nothing is read or written.
            if (shopId.isBlank()) return

            val devices = UsbPrinterHelper.findPrinterDevices(ctx!!)
            if (devices.isEmpty()) return

            var changed = false
            for (dev in devices) {
                if (!UsbPrinterHelper.hasUsbPermission(ctx!!, dev)) continue
                val key = UsbDeviceUtils.getDeviceKey(dev)

                // Only devices whose key carries a serial number can be migrated
                val parsed = UsbDeviceUtils.parseDeviceId(key)
                if (parsed == null || parsed.serialNumber == null) {
                    continue
                }

                // Old USB printers were stored with "vendor:product" as their serial
                val vp = "${parsed.vendorId}:${parsed.productId}"
                // The list is read again for each device, so records migrated for earlier devices
                // are seen.
                val usbPrinters = printerRepository.getPrinters(shopId)
                val oldMatches = usbPrinters.filter { it.printer_type == "usb" && it.sn == vp }
                val newIdentityExists = usbPrinters.any { it.sn == key }

                // Zero or several old matches, or an existing record under the new key, means no
                // change. For example, two printers stored as the same "vendor:product" both stay.
                if (oldMatches.size == 1 && !newIdentityExists) {
                    val old = oldMatches[0]
                    val migrated = old.copy(sn = key)
                    printerRepository.deletePrinter(old.id ?: -1, shopId)
                    printerRepository.savePrinter(migrated)
                    UserEventTracker.trackUserEvent(
                        "MBLog_action_print_setting_migrate",
                        migrated
                    )
                    changed = true
                }
            }

            // Emitted once per run, and only when at least one record was rewritten.
            if (changed) WebSocketHub.eventFlow().emitLogged("migrate_usb_sn")
        }
    }
}
