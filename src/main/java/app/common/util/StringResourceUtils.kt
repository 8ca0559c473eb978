package app.common.util

import android.content.ContextWrapper
import androidx.annotation.StringRes
import com.blankj.utilcode.util.Utils
import com.blankj.utilcode.util.a_2
import com.blankj.utilcode.util.g0_2

class StringResourceUtils {
    companion object {

        /**
         * 这个方法从R.string中获取文本，并且使用本地语言翻译
         */
        @JvmStatic
        fun getString2(res: Int):String{
            val result = getTranslatedString(res)
            return result
        }

        /**
         * 这个方法从R.string中获取文本，并且使用本地语言翻译
         */
        private fun getTranslatedString(@StringRes localeStringResId: Int): String {
            return try {
                val appCompatActivityContext: ContextWrapper? = a_2.e()
                // When the first lookup returns null, the application context is used instead.
                val context = appCompatActivityContext ?: Utils.getApp()
                g0_2.b(context.getString(localeStringResId))
            } catch (e: Exception) {
                e.printStackTrace()
                // On any failure the caller gets the resource id as decimal text rather than an
                // exception.
                localeStringResId.toString()
            }
        }

        /**
         * 从R.string中获取带格式参数的文本，失败时返回资源 id
         */
        fun getFormattedString(string:Int,defaultLocaleString:String): String {
            return try {
                val appCompatActivityContext: ContextWrapper? = a_2.e()
                val context = appCompatActivityContext ?: Utils.getApp()
                // The string resource must contain exactly one format argument, which
                // defaultLocaleString fills.
                g0_2.b(context.getString(string, defaultLocaleString))
            } catch (e: Exception) {
                e.printStackTrace()
                string.toString()
            }
        }

    }
}
