/*
 * Declares suspending calls for login state, logout, and user and device-user info, with the two
 * lookups returning nullable results.
 */
package app.user.auth

import com.fensaren.data.user.model.DeviceUserInfo
import com.fensaren.data.user.model.UserInfo

interface UserRepository {
    suspend fun isLoggedIn(): Boolean
    suspend fun logout(isSwitchPin: Boolean = false)
    suspend fun getDeviceUserInfo(shopId: String, deviceType: String): DeviceUserInfo?
    suspend fun getUserInfo(): UserInfo?
}
