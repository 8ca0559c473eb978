/*
 * Fetches string resources using the topmost activity as the context when there is one, and the
 * application otherwise. getString and getString2 both delegate to getTranslatedString. On any
 * exception, both lookup methods print the stack trace and return the resource id as decimal text
 * instead of failing.
 */
package app.common.util

import android.content.ContextWrapper
import androidx.annotation.StringRes
import com.blankj.utilcode.util.Utils
import com.blankj.utilcode.util.ActivityUtils
import com.blankj.utilcode.util.StringUtils

class StringResourceUtils {
    companion object {

        /**
         * 这个方法从R.string中获取文本，并且使用本地语言翻译
         */
        @JvmStatic
        fun getString2(res: Int):String{
            return getTranslatedString(res)
        }

        /**
         * The same text as getString2, under the name most callers use.
         */
        @JvmStatic
        fun getString(res: Int): String = getString2(res)

        /**
         * 这个方法从R.string中获取文本，并且使用本地语言翻译
         */
        fun getTranslatedString(@StringRes localeStringResId: Int): String {
            return try {
                val appCompatActivityContext: ContextWrapper? = ActivityUtils.getTopActivity()
                // When no activity is on top, the application context is used instead.
                val context = appCompatActivityContext ?: Utils.getApp()
                StringUtils.format(context.getString(localeStringResId))
            } catch (e: Exception) {
                e.printStackTrace()
                // A bad id therefore comes back as its number in text form, so callers always
                // receive a string.
                localeStringResId.toString()
            }
        }

        /**
         * 从R.string中获取带格式参数的文本，失败时返回资源 id
         */
        fun getFormattedString(string:Int,defaultLocaleString:String): String {
            return try {
                val appCompatActivityContext: ContextWrapper? = ActivityUtils.getTopActivity()
                val context = appCompatActivityContext ?: Utils.getApp()
                // defaultLocaleString is supplied as the single format argument for the resource's
                // placeholder.
                StringUtils.format(context.getString(string, defaultLocaleString))
            } catch (e: Exception) {
                e.printStackTrace()
                string.toString()
            }
        }

    }
}
