/*
 * Receipt-printing helpers: decoding a base64 image string, storing a custom receipt template as
 * JSON under one PreferenceStore key, and checking a print status.
 */
package printer.template

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.util.Base64
import com.blankj.utilcode.util.GsonUtils
import com.blankj.utilcode.util.Utils
import com.blankj.utilcode.util.StringUtils
import com.blankj.utilcode.util.LogUtils
import com.fensaren.data.printer.model.ReceiptTemplateModel
import preference.PreferenceStore

object ReceiptTemplateUtils {
    fun decodeBase64Bitmap(base64: String): Bitmap? {
        var bitmap: Bitmap? = null
        try {
            // Only the text after the first comma is decoded, as in a data URI. Input without a
            // comma throws, is logged, and yields null.
            val bitmapArray = Base64.decode(base64.split(",")[1], Base64.DEFAULT)
            // BitmapFactory returns null for bytes that are not an image.
            bitmap = BitmapFactory.decodeByteArray(bitmapArray, 0, bitmapArray.size)
        } catch (e: Exception) {
            LogUtils.e(e)
            e.printStackTrace()
        }
        return bitmap
    }

    /**
     * 自定义小票模板
     */
    suspend fun getCustomPrintReceipt(): ReceiptTemplateModel? {
        val json = PreferenceStore.get(
            Utils.getApp(),
            "preference_custom_print_receipt",
            ""
        )
        // An absent or empty value returns null without parsing.
        if (StringUtils.isEmpty(json)) return null
        return try {
            // Malformed JSON is swallowed and reported as null.
            GsonUtils.fromJson(json, ReceiptTemplateModel::class.java)
        } catch (e: Exception) {
            null
        }
    }

    fun isPrintEnabled(status: String): Boolean {
        // Only these two exact strings enable printing; anything else, including other letter
        // case, is false.
        return status == "on" || status == "read_only"
    }

    /**
     * 更新小票模板
     */
    suspend fun saveCustomPrintReceipt(receiptTemplate: ReceiptTemplateModel?) {
        val json = GsonUtils.toJson(receiptTemplate)
        PreferenceStore.put(
            Utils.getApp(),
            "preference_custom_print_receipt",
            json
        )
    }
}
