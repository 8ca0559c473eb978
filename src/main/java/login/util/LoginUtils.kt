package login.util

import android.content.Context

import com.blankj.utilcode.util.GsonUtils
import com.blankj.utilcode.util.StringUtils
import com.fensaren.data.user.model.UserInfo
import com.fensaren.module_login.R

import preference.PreferenceStore

import app.common.util.ToastUtil
import app.common.util.UserPermissionUtil

import delivery.DeliveryAction

object LoginUtils {
    /**
     * 清除当前用户信息
     *
     * @param context         上下文
     * @param deliveryService 外卖服务
     * @param isSwitchPin     是否切换pin 切换pin不能清除lastLoginPassword
     */
    suspend fun clearUserInfo(context: Context, deliveryService: DeliveryAction, isSwitchPin: Boolean) {
        // Read before the user entry is removed below, because the shop id comes only from this
        // stored user.
        val userInfo = getUserInfoFromLocal(context)
        val shopId = userInfo?.user?.shopId ?: ""

        // The shop id outlives logout. An empty string is written when no user is stored or its
        // JSON cannot be parsed.
        PreferenceStore.put(context, "shop_id", shopId)
        PreferenceStore.remove(context, "user")
        PreferenceStore.remove(context, "user_id")
        PreferenceStore.remove(context, "user_token")
        // Switching pin keeps the cached shop, which the main screen restores its session from,
        // and the last login password and its expiration.
        if (!isSwitchPin) {
            PreferenceStore.remove(context, "shop")
            PreferenceStore.remove(context, "last_login_password")
            PreferenceStore.remove(context, "last_login_password_expiration")
        }
        deliveryService.stop()
        UserPermissionUtil.clearUserInfo()
    }

    suspend fun getUserId(context: Context): String {
        return PreferenceStore.get(context, "user_id", "")
    }

    /**
     * 本地读取当前帐户信息
     * @param context 上下文
     * @return 当前用户信息
     */
    suspend fun getUserInfoFromLocal(context: Context): UserInfo? {
        var user: UserInfo? = null
        val json = PreferenceStore.get(context, "user", "")
        if (!StringUtils.isEmpty(json)) {
            try {
                // Unparsable JSON is treated the same as no stored user and yields null.
                user = GsonUtils.fromJson(json, UserInfo::class.java)
            } catch (e: Exception) {
                user = null
            }
        }
        return user
    }

     suspend fun saveUser(context: Context, userInfo: UserInfo) {

        // Token and user id also get their own keys, so getUserId reads the id without parsing
        // the user JSON. It returns an empty string when none is saved.
        PreferenceStore.put(context, "user_token", userInfo.token)
        PreferenceStore.put(context, "user_id", userInfo.user.userId)
        val json = GsonUtils.toJson(userInfo)
        PreferenceStore.put(context, "user", json)
    }

    /**
     * 展示登录错误提示
     *
     * @param errorType
     */
    fun showLoginError(errorType: String) {
        // Any unrecognised error type falls back to the generic error toast.
        when (errorType) {
            "operation_too_frequent" -> ToastUtil.showPlainRes(R.string.login_operation_too_frequent)
            "event_login_pin_will_logout1" -> ToastUtil.showPlainRes(R.string.pin_login_will_logout1)
            "event_login_pin_will_logout2" -> ToastUtil.showPlainRes(R.string.pin_login_will_logout2)
            "account_unavailable" -> ToastUtil.showPlainRes(R.string.login_account_unavailable)
            "user_no_permission" -> ToastUtil.showPlainRes(R.string.user_no_permission)
            "event_login_pin_auto_logout" -> ToastUtil.showPlainRes(R.string.pin_login_auto_logout)
            "incorrect_account" -> ToastUtil.showPlainRes(R.string.login_incorrect_account_password)
            "store_no_pos" -> ToastUtil.showPlainRes(R.string.login_store_no_pos)
            "account_not_exist" -> ToastUtil.showPlainRes(R.string.login_error_account_not_exist_tips)
            "event_login_pin_code_invalid" -> ToastUtil.showPlainRes(R.string.pin_code_invalid)
            else -> ToastUtil.showFailure()
        }
    }
}
