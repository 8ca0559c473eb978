package localprinter

import app.autoprint.AutoPrinterHelper
import app.print3.TestTemplate
import app.printer.shift.PrintTester
import com.blankj.utilcode.util.DeviceUtils
import com.blankj.utilcode.util.GsonUtils
import com.fensaren.data.printer.model.UploadPrinterModel
import com.fensaren.data.printer.model.getCurrencyByStatus
import com.fensaren.data.printer.repository.LocalPrinterSettingRequest
import com.fensaren.data.printer.repository.PrinterRepository
import com.fensaren.export_db.entity.LocalPrinterSyncBackofficeTask
import com.fensaren.export_db.entity.LocalPrinterTestTask
import com.fensaren.export_db.entity.PrinterEntity
import javax.inject.Inject

/**
 * Keeps the printers saved on this tablet (its local printer settings) in step with the copy the
 * back office holds: uploads them, tells whether the back office's copy differs, and carries out
 * the back office's sync and test-print tasks for this device.
 */
class LocalPrinterConfigManager @Inject constructor(
    private val printerRepository: PrinterRepository,
) {

    /** What [loadConfig] found: whether the back office's copy differs from this tablet's. */
    data class ConfigState(val hasChanged: Boolean)

    /**
     * Reads the back office's copy of this tablet's printers and compares it with the printers
     * saved here: a printer added, removed or changed (update_at) on either side, or other auto
     * print settings, counts as a change. A failed request throws.
     */
    suspend fun loadConfig(shopId: String): ConfigState {
        val response = LocalPrinterSettingRequest(
            printerRepository,
            mapOf(
                "shop_id" to shopId,
                "device_brand" to DeviceUtils.getManufacturer(),
                "device_model" to DeviceUtils.getModel(),
                "system_source" to SYSTEM_SOURCE,
            )
        )()
        if (response.code != 0) {
            throw IllegalStateException("local printer query failed: ${response.code} ${response.msg}")
        }
        val remote = response.data
        val local = printerRepository.getPrinters(shopId)
        val remoteVersions = remote?.printer_list.orEmpty().associate { it.sn to it.update_at }
        val localVersions = local.associate { it.sn to it.update_at }
        val autoSettingChanged =
            remote != null && remote.auto_print_setting_origin_data != autoPrintSettingJson(shopId)
        return ConfigState(remoteVersions != localVersions || autoSettingChanged)
    }

    /** Sends every printer saved here, with the auto print settings, to the back office. */
    suspend fun uploadSettings(shopId: String): Result<Boolean> {
        val printers = printerRepository.getPrinters(shopId).map { it.toUploadModel() }
        return printerRepository.uploadLocalPrinterSetting(
            shopId,
            printers,
            autoPrintSettingJson(shopId),
            SYSTEM_SOURCE
        )
    }

    /**
     * Answers the back office's request to sync this tablet's printers: when its list ([task]'s
     * printers and their update_at) differs from the printers saved here, they are uploaded
     * again. The task is then marked "success" or "failed". A task of a shop that is no longer the
     * current one ([currentShopId]) is dropped.
     */
    suspend fun syncBackofficeTask(
        shopId: String,
        task: LocalPrinterSyncBackofficeTask,
        currentShopId: () -> String,
    ) {
        if (currentShopId() != shopId) return
        val local = printerRepository.getPrinters(shopId).associate { it.sn to it.update_at }
        val remote = task.printerList.associate { it.sn to it.updateAt }
        val uploaded = if (local == remote) {
            Result.success(true)
        } else {
            uploadSettings(shopId)
        }
        if (task.taskId.isNotEmpty()) {
            printerRepository.syncPrintTaskStatus(
                shopId,
                if (uploaded.isSuccess) "success" else "failed",
                task.taskId
            )
        }
    }

    /**
     * Prints a test page on the printer the back office names ([task]'s sn), as the printer
     * settings page does: the plain test page for text-mode printers, the graphic one for the
     * others. A printer not saved on this tablet prints nothing.
     */
    suspend fun runTestTask(shopId: String, task: LocalPrinterTestTask) {
        val printer = printerRepository.getPrinterBySn(shopId, task.sn) ?: return
        val currency = printerRepository.getCustomCurrencySymbol(shopId).getOrNull()?.getCurrencyByStatus() ?: ""
        if (printer.printer_mode == "text") {
            TestTemplate.printTest(printer.sn, printer, currency)
        } else {
            PrintTester.printTest(printer.sn, printer, currency)
        }
    }

    /** The auto print settings of both service methods, as one JSON object. */
    private suspend fun autoPrintSettingJson(shopId: String): String =
        GsonUtils.toJson(
            mapOf(
                "eat_first_pay_later" to AutoPrinterHelper.getAutoPrintSetting(shopId, "eat_first_pay_later"),
                "pay_first_eat_later" to AutoPrinterHelper.getAutoPrintSetting(shopId, "pay_first_eat_later"),
            )
        )

    private fun PrinterEntity.toUploadModel() = UploadPrinterModel(
        id = id,
        connection_method = printer_type,
        local_printing_plan_origin_data = GsonUtils.toJson(print_setting),
        name = name,
        sn = sn,
        update_at = update_at,
        status = printerStatus.value.name,
    )

    private companion object {
        const val SYSTEM_SOURCE = "tablet"
    }
}
