package helper

import android.content.Context
import com.fensaren.data.user.model.UserInfo
import delivery.DeliveryAction
import login.UserInfoRepository
import login.util.LoginUtils

/** Steps that follow a login. */
object LoginHelper {
    /**
     * Starts the delivery platforms' work for the signed-in shop; with [restart], the running work
     * is stopped first.
     */
    suspend fun initDelivery(context: Context, deliveryService: DeliveryAction, restart: Boolean) {
        if (restart) deliveryService.stop()
        deliveryService.start()
    }

    /**
     * Keeps the signed-in user: the session that the main screen restores (SessionStore, applied
     * to SessionManager) and the cached user, id and token that the API clients and screens read.
     */
    suspend fun saveUserInfo(context: Context, userInfo: UserInfo) {
        // Saving the session drops the cached copies of its keys, so they are written after it.
        UserInfoRepository.saveUserInfo(context, userInfo)
        LoginUtils.saveUser(context, userInfo)
    }
}
