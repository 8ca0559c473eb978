/*
 * Persists login and user data through PreferenceStore and reads it back. A saved password carries
 * an expiry 30 days after saving, and reading it past that moment clears both keys. saveUser
 * writes the keys that getUserId and getUserInfo later read. It also pushes the user into
 * ShopSettingsState and Crashlytics.
 */
package user

import android.content.Context
import api.UserApi
import com.blankj.utilcode.util.GsonUtils
import com.blankj.utilcode.util.StringUtils
import com.blankj.utilcode.util.ToastUtils
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.fensaren.data.user.model.UserInfo
import com.fensaren.module_data.R
import preference.PreferenceStore
import app.settings.ShopSettingsState
import java.util.Calendar

class UserRepository(
    private val context: Context,
    internal val userApi: UserApi
) {
    suspend fun getLastLoginAccount(): String {
        return PreferenceStore.get(context, "last_login_account", "")
    }

    suspend fun getLastLoginPassword(): String {
        // A missing expiry reads as 0, so any stored password without one counts as expired and is
        // cleared.
        val expirationTimestamp: Long = PreferenceStore.get(context, "last_login_password_expiration", 0L)
        val now = Calendar.getInstance().timeInMillis
        val password = PreferenceStore.get(context, "last_login_password", "")
        // Example: a password saved at noon on day 0 is returned until noon on day 30 and cleared
        // on the first read after that.
        return if (now > expirationTimestamp) {
            // The toast shows only when a password was actually stored, not on every empty read.
            if (password.isNotEmpty()) {
                ToastUtils.showLong(R.string.long_time_auto_logout)
            }
            removeLastLoginPassword()
            ""
        } else {
            password
        }
    }

    suspend fun getUserId(): String {
        return PreferenceStore.get(context, "user_id", "")
    }

    suspend fun getUserInfo(): UserInfo? {
        var userInfo: UserInfo? = null
        val json = PreferenceStore.get(context, "user", "")
        // Both an empty string and JSON that fails to parse give null.
        if (!StringUtils.isEmpty(json)) {
            try {
                userInfo = GsonUtils.fromJson(json, UserInfo::class.java)
            } catch (e: Exception) {
                // unreadable cached data is treated as no stored user
            }
        }
        return userInfo
    }

    suspend fun removeLastLoginPassword() {
        PreferenceStore.remove(context, "last_login_password")
        PreferenceStore.remove(context, "last_login_password_expiration")
    }

    suspend fun saveLastLoginAccount(account: String) {
        PreferenceStore.put(context, "last_login_account", account)
    }

    /**
     * Each save restarts the 30-day window.
     */
    suspend fun saveLastLoginPassword(password: String) {
        PreferenceStore.put(context, "last_login_password", password)
        saveLoginPasswordExpiration()
    }

    suspend fun saveLoginPasswordExpiration() {
        val calendar = Calendar.getInstance().apply {
            add(Calendar.DAY_OF_YEAR, 30)
        }
        val expirationTimestamp = calendar.timeInMillis
        PreferenceStore.put(context, "last_login_password_expiration", expirationTimestamp)
    }

    suspend fun saveUser(userInfo: UserInfo) {
        // The in-memory flow is updated before the preference writes, so collectors get the new
        // user before those writes finish.
        ShopSettingsState.userFlow.value = userInfo.user
        PreferenceStore.put(context, "user_token", userInfo.token)
        PreferenceStore.put(context, "user_id", userInfo.user.userId)
        // A null country, shop id or user name becomes an empty string here and below.
        PreferenceStore.put(context, "user_country", userInfo.user.country ?: "")
        PreferenceStore.put(context, "user", GsonUtils.toJson(userInfo))
        // The Crashlytics user id is the shop id, and the user id goes into a custom key instead.
        FirebaseCrashlytics.getInstance().setUserId(userInfo.user.shopId ?: "")

        FirebaseCrashlytics.getInstance().setCustomKey("user_id", userInfo.user.userId ?: "")
        FirebaseCrashlytics.getInstance().setCustomKey("user_name", userInfo.user.username ?: "")
    }
}
