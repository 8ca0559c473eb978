/*
 * Looks up Android string resources for an id. It uses the top activity's context when there is
 * one, or the application's context otherwise. On any exception it prints the stack trace and
 * returns the id's number as text.
 */
package app.format

import com.blankj.utilcode.util.ActivityUtils
import com.blankj.utilcode.util.Utils
import com.blankj.utilcode.util.StringUtils

class ResourceStrings {

    companion object {
        fun getStringOrId(id: Int): String {
            return try {
                val topActivity = ActivityUtils.getTopActivity()
                StringUtils.format((topActivity ?: Utils.getApp()).getString(id))
            } catch (e: Exception) {
                e.printStackTrace()
                // 出错时返回原 ID
                id.toString()
            }
        }

        fun getStringWithParams(id: Int, params: String): String {
            return try {
                val topActivity = ActivityUtils.getTopActivity()
                // params fills the resource's format placeholder as its only argument.
                StringUtils.format((topActivity ?: Utils.getApp()).getString(id, params))
            } catch (e: Exception) {
                e.printStackTrace()
                // 出错时返回原 ID
                id.toString()
            }
        }
    }
}
