/*
 * The printer page's manual sync with the back office: read the back office's copy of this
 * tablet's printers, then write it over the printers saved here. A printer saved here whose
 * update_at differs from the back office's takes the back office's name, printing plan and
 * update_at; printers that only one side holds are left as they are (the back office's copy lacks
 * the brand and connection details a new printer needs).
 */
package com.fensaren.data.printer.repository

import com.blankj.utilcode.util.DeviceUtils
import com.blankj.utilcode.util.GsonUtils
import com.fensaren.data.printer.model.UploadPrinterModel
import com.fensaren.export_db.entity.LocalPrinterSyncBackofficePrinter
import com.fensaren.export_db.entity.PrinterEntity
import com.fensaren.export_db.entity.PrinterSetting

/** The back office's answer: this tablet's printers as it holds them, or null when it has none. */
class LocalPrinterFetchResponse(val localPrinterInfo: LocalPrinterInfo?)

class LocalPrinterInfo(val printerList: List<UploadPrinterModel>)

/** What an overwrite did: the printers rewritten here, or why it failed. */
class LocalPrinterSyncResult(
    val isSuccess: Boolean,
    val printers: List<PrinterEntity> = emptyList(),
    val failReason: String? = null,
)

suspend fun PrinterRepository.fetchLocalPrinters(shopId: String): Result<LocalPrinterFetchResponse> {
    val response = LocalPrinterSettingRequest(
        this,
        mapOf(
            "shop_id" to shopId,
            "device_brand" to DeviceUtils.getManufacturer(),
            "device_model" to DeviceUtils.getModel(),
            "system_source" to "tablet",
        )
    )()
    if (response.code != 0) {
        return Result.failure(IllegalStateException("local printer query failed: ${response.code} ${response.msg}"))
    }
    return Result.success(LocalPrinterFetchResponse(response.data?.let { LocalPrinterInfo(it.printer_list) }))
}

/**
 * Writes the back office's printers ([printers], listed with their versions in [backofficePrinters])
 * over the ones saved for [shopId]; [syncType] names the trigger ("manual_sync").
 */
suspend fun PrinterRepository.uploadLocalPrinters(
    shopId: String,
    syncType: String,
    backofficePrinters: List<LocalPrinterSyncBackofficePrinter>,
    printers: List<UploadPrinterModel>,
): LocalPrinterSyncResult {
    return try {
        val versions = backofficePrinters.associate { it.sn to it.updateAt }
        val changed = mutableListOf<PrinterEntity>()
        for (local in getPrinters(shopId)) {
            val remote = printers.firstOrNull { it.sn == local.sn } ?: continue
            if (versions[local.sn] == local.update_at) continue
            local.name = remote.name
            if (remote.local_printing_plan_origin_data.isNotBlank()) {
                local.print_setting = GsonUtils.fromJson(remote.local_printing_plan_origin_data, PrinterSetting::class.java)
            }
            local.update_at = remote.update_at
            savePrinter(local)
            changed.add(local)
        }
        LocalPrinterSyncResult(true, changed)
    } catch (e: Exception) {
        LocalPrinterSyncResult(false, failReason = "$syncType: ${e.message}")
    }
}
