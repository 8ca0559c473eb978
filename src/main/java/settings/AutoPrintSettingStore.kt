/*
 * The tag printer's auto-print setting per shop and service method, read and written through
 * AutoPrinterHelper's tag-printer keys (the same JSON shape as AutoPrintModel), so the setting
 * screen and the automatic label printing see one stored value.
 */
package settings

import app.autoprint.AutoPrinterHelper
import com.blankj.utilcode.util.GsonUtils
import com.fensaren.data.printer.auto_print.model.DalneLorAutoPrintSettingModel
import com.fensaren.data.printer.print.bluetooth.model.AutoPrintModel

object AutoPrintSettingStore {

    suspend fun load(shopId: String, serviceMethod: String): DalneLorAutoPrintSettingModel? {
        val setting = AutoPrinterHelper.getDalneLorAutoPrintSetting(shopId, serviceMethod) ?: return null
        return GsonUtils.fromJson(GsonUtils.toJson(setting), DalneLorAutoPrintSettingModel::class.java)
    }

    suspend fun save(shopId: String, serviceMethod: String, model: DalneLorAutoPrintSettingModel) {
        val setting = GsonUtils.fromJson(GsonUtils.toJson(model), AutoPrintModel::class.java)
        AutoPrinterHelper.saveDalneLorAutoPrintSetting(shopId, serviceMethod, setting)
    }
}
