package app.format

import com.blankj.utilcode.util.ActivityUtils
import com.blankj.utilcode.util.Utils
import com.blankj.utilcode.util.g0_2

class ResourceStrings {

    companion object {
        fun getStringOrId(id: Int): String {
            return try {
                val topActivity = ActivityUtils.getTopActivity()
                // The top activity's resources are preferred, with the application as fallback
                // when no activity is on top.
                g0_2.b((topActivity ?: Utils.getApp()).getString(id))
            } catch (e: Exception) {
                // Callers never receive an exception, but they may show the numeric id as text.
                e.printStackTrace()
                // 出错时返回原 ID
                id.toString()
            }
        }

        fun getStringWithParams(id: Int, params: String): String {
            return try {
                val topActivity = ActivityUtils.getTopActivity()
                // params is passed as the single format argument of the resource string.
                g0_2.b((topActivity ?: Utils.getApp()).getString(id, params))
            } catch (e: Exception) {
                e.printStackTrace()
                // 出错时返回原 ID
                id.toString()
            }
        }
    }
}
