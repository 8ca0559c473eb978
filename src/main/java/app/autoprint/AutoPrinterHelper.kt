/*
 * Loads and saves per-shop auto-print settings as JSON strings in PreferenceStore, for a receipt
 * printer and for a tag printer. Keys combine a fixed prefix, the service type or method, and the
 * shop id, so each pair of get and save functions must build identical keys. On read, a cached
 * setting that cannot be parsed falls back to a default. A parsed setting whose condition count
 * differs from the default gains the default conditions for any receipt type it lacks.
 */
package app.autoprint

import com.blankj.utilcode.util.GsonUtils
import com.blankj.utilcode.util.Utils
import com.blankj.utilcode.util.StringUtils
import com.fensaren.data.printer.print.bluetooth.model.AutoPrintModel
import com.fensaren.data.printer.print.bluetooth.model.DefaultSettingClass

import preference.PreferenceStore

/**
 * Holds no state of its own; all settings live in PreferenceStore under per-shop keys.
 */
object AutoPrinterHelper {

    /**
     * 获取店铺自动打印配置, 缓存数据和店铺当前有效的打印机配置 需要对比一致
     * @param shopId String
     * @param serviceMethod String
     * @param serviceType String, "e_menu" reads the e-menu setting whatever serviceMethod is
     * @return AutoPrintModel?
     */
    suspend fun getAutoPrintSetting(shopId: String, serviceMethod: String, serviceType: String = ""): AutoPrintModel? {
        var isCheckedSameLength = false
        // Chooses the default: "e_menu" wins over any serviceMethod, "eat_first_pay_later" gives
        // eatBeforePayDefault, and any other method, including an empty one, gives
        // eatAfterPayDefault.
        val defaultAutoPrintSetting = if (serviceType == "e_menu") {
            DefaultSettingClass.eMenuDefault
        } else if (serviceMethod != "eat_first_pay_later") {
            DefaultSettingClass.eatAfterPayDefault
        } else {
            DefaultSettingClass.eatBeforePayDefault
        }

        // Uses the same branch order as the default above and as saveAutoPrintSetting, so a
        // setting saved for one mode is read back only for that mode.
        val cacheStr = if (serviceType == "e_menu") {
            PreferenceStore.get(
                Utils.getApp(),
                "preference_key_auto_print_emenu_$shopId",
                ""
            )
        } else if (serviceMethod == "eat_first_pay_later") {
            PreferenceStore.get(
                Utils.getApp(),
                "preference_key_auto_print_eat_first_pay_later_$shopId",
                ""
            )
        } else {
            PreferenceStore.get(
                Utils.getApp(),
                "preference_key_auto_print_pay_first_eat_later_$shopId",
                ""
            )
        }
        // With no cached string, the default is returned as it is.
        var setting: AutoPrintModel? = defaultAutoPrintSetting
        if (!StringUtils.isEmpty(cacheStr)) {
            try {
                setting = GsonUtils.fromJson(cacheStr, AutoPrintModel::class.java)
            } catch (e: Exception) {
                // A corrupt or incompatible cached JSON does not throw to the caller; the default
                // is used instead.
                setting = defaultAutoPrintSetting
            }
        }
        // The merge runs only when the counts differ. For example, a default with types A, B and C
        // and a cache holding A and B has C appended, giving three. A cache holding A, A and B
        // already has three entries, so nothing is added.
        if (setting?.auto_print_conditions != null && setting.auto_print_conditions!!.size == defaultAutoPrintSetting.auto_print_conditions.size) {
            isCheckedSameLength = true
        }
        if (!isCheckedSameLength) {
            // Add the default conditions whose receipt type is missing from the cached setting
            for (condition in defaultAutoPrintSetting.auto_print_conditions) {
                val list =
                    setting?.auto_print_conditions?.filter { it.print_receipts == condition.print_receipts }
                // If the parsed setting has a null condition list, the safe-call add does nothing,
                // so a null list stays null.
                if (setting != null && (list.isNullOrEmpty())) {
                    setting.auto_print_conditions?.add(condition)
                }
            }
        }

        return setting

    }

    /**
     * 获取标签打印机设置，缓存数据和店铺当前有效的打印机配置 需要对比一致
     */
    suspend fun getDalneLorAutoPrintSetting(shopId: String, serviceMethod: String): AutoPrintModel? {
        var isCheckedSameLength = false
        // Tag printer defaults follow only the service method, with no e-menu case.
        val defaultAutoPrintSetting = if (serviceMethod == "eat_first_pay_later") {
            DefaultSettingClass.dalneLorEatFirstDefault
        } else {
            DefaultSettingClass.dalneLorPayFirstDefault
        }


        // The tag printer uses its own key prefix, so its settings never overwrite the receipt
        // printer settings. These keys must match saveDalneLorAutoPrintSetting.
        val cacheStr = if (serviceMethod == "eat_first_pay_later") {
            PreferenceStore.get(
                Utils.getApp(),
                "cache_key_tag_printer_auto_print_eat_first_$shopId",
                ""
            )
        } else {
            PreferenceStore.get(
                Utils.getApp(),
                "cache_key_tag_printer_auto_print_pay_first_$shopId",
                ""
            )
        }
        var setting: AutoPrintModel? = defaultAutoPrintSetting
        if (!StringUtils.isEmpty(cacheStr)) {
            try {
                setting = GsonUtils.fromJson(cacheStr, AutoPrintModel::class.java)
            } catch (e: Exception) {
                setting = defaultAutoPrintSetting
            }
        }
        // Applies the same count check and receipt-type merge as getAutoPrintSetting, against the
        // tag printer defaults.
        if (setting?.auto_print_conditions != null && setting.auto_print_conditions!!.size == defaultAutoPrintSetting.auto_print_conditions.size) {
            isCheckedSameLength = true
        }
        if (!isCheckedSameLength) {
            // Add the default conditions whose receipt type is missing from the cached setting
            for (condition in defaultAutoPrintSetting.auto_print_conditions) {
                val list =
                    setting?.auto_print_conditions?.filter { it.print_receipts == condition.print_receipts }
                if (setting != null && (list.isNullOrEmpty())) {
                    setting.auto_print_conditions?.add(condition)
                }
            }
        }

        return setting

    }

    /**
     * Writes the whole model as JSON, replacing any earlier value for that key; "e_menu" takes
     * precedence over serviceMethod.
     */
    suspend fun saveAutoPrintSetting(shopId: String, serviceType: String, serviceMethod: String, autoPrintSetting: AutoPrintModel) {
        if (serviceType == "e_menu") {
            PreferenceStore.put(
                Utils.getApp(),
                "preference_key_auto_print_emenu_$shopId",
                GsonUtils.toJson(autoPrintSetting)
            )
            return
        } else if (serviceMethod == "eat_first_pay_later") {
            PreferenceStore.put(
                Utils.getApp(),
                "preference_key_auto_print_eat_first_pay_later_$shopId",
                GsonUtils.toJson(autoPrintSetting)
            )
        } else {
            PreferenceStore.put(
                Utils.getApp(),
                "preference_key_auto_print_pay_first_eat_later_$shopId",
                GsonUtils.toJson(autoPrintSetting)
            )
        }
    }

    /**
     * Keys here must match getDalneLorAutoPrintSetting, or saved tag printer settings are never
     * read back.
     */
    suspend fun saveDalneLorAutoPrintSetting(shopId: String, serviceMethod: String, autoPrintSetting: AutoPrintModel) {
        if (serviceMethod == "eat_first_pay_later") {
            PreferenceStore.put(
                Utils.getApp(),
                "cache_key_tag_printer_auto_print_eat_first_$shopId",
                GsonUtils.toJson(autoPrintSetting)
            )
        } else {
            PreferenceStore.put(
                Utils.getApp(),
                "cache_key_tag_printer_auto_print_pay_first_$shopId",
                GsonUtils.toJson(autoPrintSetting)
            )
        }
    }
}
