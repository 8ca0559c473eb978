package user

import android.content.Context
import api.UserApi
import com.blankj.utilcode.util.GsonUtils
import com.blankj.utilcode.util.StringUtils
import com.blankj.utilcode.util.ToastUtils
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.fensaren.data.user.model.UserInfo
import com.fensaren.module_data.R
import prefs.PreferenceStore
import app.settings.ShopSettingsState
import java.util.Calendar

class UserRepository(
    private val context: Context,
    private val userApi: UserApi
) {
    suspend fun getLastLoginAccount(): String {
        return PreferenceStore.getString(context, "last_login_account", "")
    }

    suspend fun getLastLoginPassword(): String {
        val expirationTimestamp: Long = PreferenceStore.getLong(context, "last_login_password_expiration", 0L)
        val now = Calendar.getInstance().timeInMillis
        val password = PreferenceStore.getString(context, "last_login_password", "")
        return if (now > expirationTimestamp) {
            if (password.isNotEmpty()) {
                ToastUtils.C(R.string.long_time_auto_logout)
            }
            removeLastLoginPassword()
            ""
        } else {
            password
        }
    }

    suspend fun getUserId(): String {
        return PreferenceStore.getString(context, "user_id", "")
    }

    suspend fun getUserInfoFromLocal(): UserInfo? {
        var userInfo: UserInfo? = null
        val json = PreferenceStore.getString(context, "user", "")
        if (!StringUtils.e(json)) {
            try {
                userInfo = GsonUtils.fromJson(json, UserInfo::class.java)
            } catch (e: Exception) {
                // unreadable cached data is treated as no stored user
            }
        }
        return userInfo
    }

    suspend fun removeLastLoginPassword() {
        PreferenceStore.removeString(context, "last_login_password")
        PreferenceStore.removeLong(context, "last_login_password_expiration")
    }

    suspend fun saveLastLoginAccount(account: String) {
        PreferenceStore.putString(context, "last_login_account", account)
    }

    suspend fun saveLastLoginPassword(password: String) {
        PreferenceStore.putString(context, "last_login_password", password)
        saveLoginPasswordExpiration()
    }

    suspend fun saveLoginPasswordExpiration() {
        val calendar = Calendar.getInstance().apply {
            add(Calendar.DAY_OF_YEAR, 30)
        }
        val expirationTimestamp = calendar.timeInMillis
        PreferenceStore.putLong(context, "last_login_password_expiration", expirationTimestamp)
    }

    suspend fun saveUser(userInfo: UserInfo) {
        ShopSettingsState.userFlow.value = userInfo.user
        PreferenceStore.putString(context, "user_token", userInfo.token)
        PreferenceStore.putString(context, "user_id", userInfo.user.userId)
        PreferenceStore.putString(context, "user_country", userInfo.user.country ?: "")
        PreferenceStore.putString(context, "user", GsonUtils.toJson(userInfo))
        FirebaseCrashlytics.getInstance().setUserId(userInfo.user.shopId)

        FirebaseCrashlytics.getInstance().setCustomKey("user_id", userInfo.user.userId)
        FirebaseCrashlytics.getInstance().setCustomKey("user_name", userInfo.user.username ?: "")
    }
}
