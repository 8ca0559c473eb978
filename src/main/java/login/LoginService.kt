/*
 * Implements UserRepository by combining the remote LoginRepository with user data stored on the
 * device and read through LoginUtils.
 */
package login

import android.content.Context
import com.fensaren.module_common.utils.ShopUtil
import app.print2.DataCacheUtil
import app.user.auth.UserRepository
import com.fensaren.data.login.repository.LoginRepository
import com.fensaren.data.user.model.DeviceUserInfo
import com.fensaren.data.user.model.UserInfo
import delivery.DeliveryAction
import login.util.LoginUtils

class LoginService(
    val context: Context,
    val repository: LoginRepository,
    val deliveryService: DeliveryAction,
) : UserRepository {
    override suspend fun isLoggedIn(): Boolean {
        // The user counts as logged in when a non-empty user id is stored locally; no network call
        // is made.
        return LoginUtils.getUserId(context).isNotEmpty()
    }

    override suspend fun logout(isSwitchPin: Boolean) {
        // The remote logout runs first, then local user info is cleared, with isSwitchPin passed
        // through to that step.
        repository.logout()
        LoginUtils.clearUserInfo(context, deliveryService, isSwitchPin)
        // Caches are kept when only the PIN user is switched
        if (!isSwitchPin) {
            DataCacheUtil.clearCache()
            ShopUtil.clearSettings()
        }
    }

    override suspend fun getDeviceUserInfo(
        shopId: String,
        deviceType: String
    ): DeviceUserInfo? {
        return repository.getDeviceUserInfo(shopId, deviceType)
    }

    override suspend fun getUserInfo(): UserInfo? {
        // Reads the stored user from local data rather than the repository, so it can return null
        // without any network call.
        return LoginUtils.getUserInfoFromLocal(context)
    }
}
