package store

import com.blankj.utilcode.util.GsonUtils
import com.blankj.utilcode.util.Utils
import com.fensaren.data.printer.model.ReceiptTemplateModel
import com.fensaren.project_common.cache.CacheStore

/**
 * The receipt template model kept on the device (as JSON in the app's cache store), so receipts
 * can be printed before, or without, the server's template.
 */
object ReceiptTemplateStore {

    private const val KEY = "receipt_template_model"

    /** The stored model, or null when none was saved or the saved text no longer parses. */
    fun loadTemplateModel(): ReceiptTemplateModel? {
        val json = CacheStore.getString(Utils.getApp(), KEY, "", false)
        if (json.isEmpty()) return null
        return runCatching { GsonUtils.fromJson(json, ReceiptTemplateModel::class.java) }.getOrNull()
    }

    fun saveTemplateModel(model: ReceiptTemplateModel) {
        CacheStore.putString(Utils.getApp(), KEY, GsonUtils.toJson(model))
    }
}
