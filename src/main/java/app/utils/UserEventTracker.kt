/*
 * Logs a user event tagged with the cached user's id, shop id and the current country code. The
 * user is read as JSON from the "user" cache entry. An empty entry or a failed parse leaves no
 * user, and both ids fall back to empty strings, so the event is still logged. Each failure case
 * is reported only under its own condition.
 */
package app.utils

import com.blankj.utilcode.util.GsonUtils
import com.blankj.utilcode.util.Utils
import com.blankj.utilcode.util.StringUtils
import com.fensaren.data.user.model.UserInfo
import com.fensaren.project_common.cache.CacheStore
import region.CountryCodeProvider
import reporting.ErrorReporter
import tracking.EventBuilder
import tracking.EventLogger

/**
 * 用户行为跟踪工具类
 * 提供简单的用户事件跟踪功能
 */
abstract class UserEventTracker {
    companion object {
        /**
         * 跟踪用户行为事件
         * @param eventName 事件名称，如 "add_to_cart", "view_product", "purchase" 等
         * @param eventData 事件数据
         */
        suspend fun trackUserEvent(
            eventName: String?,
            eventData: Any?,
        ) {
            // 从缓存读取当前用户信息
            val context = Utils.getApp()
            val key = "user"
            val json = CacheStore.getString(context, key, "", false)
            val user: UserInfo? = if (StringUtils.isEmpty(json)) {
                // 缓存值为空但键存在时上报
                if (CacheStore.contains(context, key)) {
                    // Reports only when the key exists, which tells a stored empty value apart
                    // from an absent entry, since the read above also defaults to "".
                    CacheStore.reportEmptyValue(key, "getModel")
                }
                null
            } else {
                try {
                    GsonUtils.fromJson(json, UserInfo::class.java)
                } catch (e: Exception) {
                    // The parse error is swallowed and the user stays null. A report is sent only
                    // when CacheStore enables reporting for this key.
                    if (CacheStore.isReportEnabled(key)) {
                        ErrorReporter.report(
                            "Exception",
                            mapOf(
                                "func" to "getModel",
                                "key" to key,
                                "errName" to e.javaClass.simpleName,
                                "errMsg" to e.message,
                                "stackTrace" to ErrorReporter.stackTrace()
                            )
                        )
                    }
                    null
                }
            }

            // 使用EventLogger记录事件
			val event = EventBuilder(eventName = eventName, userId = user?.user?.userId?:"" , shopId = user?.user?.shopId?:"",
				countryCode = CountryCodeProvider.getCountryCode(),
				eventData = eventData)
            EventLogger.log(event, 2, "event")
        }
    }
}
