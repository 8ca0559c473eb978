package app.common.util

import app.format.AppConfig
import com.blankj.utilcode.util.Utils
import com.blankj.utilcode.util.g0_2
import com.blankj.utilcode.util.n_2
import com.fensaren.data.user.model.UserInfo
import datastore.PreferenceStore
import logging.LogEvent
import logging.LogSender

class PadLogUtils {
    companion object {
        suspend fun sendEventLog(action: String, data: Any?) {
            val userSp = PreferenceStore.getString(Utils.getApp(), "user", "")
            var userInfo: UserInfo? = null
            if (!g0_2.e(userSp)) {
                try {
                    userInfo = n_2.d(userSp, UserInfo::class.java)
                } catch (e: Exception) {
                }
            }
            val userId = userInfo?.user?.userId ?: ""
            val shopId = userInfo?.user?.shopId ?: ""
            val regionCode = AppConfig.regionCode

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
