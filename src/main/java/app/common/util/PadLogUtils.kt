/*
 * Sends an event log tagged with the current user. It reads the cached user JSON from preferences
 * and parses it into UserInfo. It then builds a LogEvent with the user ID, shop ID, region code
 * and caller data, and passes it to LogSender.
 */
package app.common.util

import app.format.AppConfig
import com.blankj.utilcode.util.Utils
import com.blankj.utilcode.util.StringUtils
import com.blankj.utilcode.util.GsonUtils
import com.fensaren.data.user.model.UserInfo
import preference.PreferenceStore
import logging.LogEvent
import logging.LogSender

class PadLogUtils {
    companion object {
        /**
         * A suspend function, so it must be called from a coroutine.
         */
        suspend fun sendEventLog(action: String, data: Any?) {
            val userSp = PreferenceStore.get(Utils.getApp(), "user", "")
            var userInfo: UserInfo? = null
            if (!StringUtils.isEmpty(userSp)) {
                // A parse failure is swallowed, and the event is still sent with empty user and
                // shop IDs.
                try {
                    userInfo = GsonUtils.fromJson(userSp, UserInfo::class.java)
                } catch (e: Exception) {
                }
            }
            // Missing user info or fields become empty strings rather than stopping the log.
            val userId = userInfo?.user?.userId ?: ""
            val shopId = userInfo?.user?.shopId ?: ""
            val regionCode = AppConfig.getRegionCode()

            val log =
                LogEvent(
                    action = action,
                    userId = userId,
                    shopId = shopId,
                    regionCode = regionCode,
                    data = data
                )
            LogSender.send(log, 2, "event")
        }
    }
}
