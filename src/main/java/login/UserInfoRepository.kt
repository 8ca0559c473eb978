/*
 * Manages the signed-in user's session and cached profile. saveUserInfo stores a session through
 * SessionStore and applies it to SessionManager, and loadUserInfo reads the cached "user" JSON
 * back into a UserInfo. clearUserInfo logs out by clearing both session holders and selected cache
 * keys, and handleLoginError maps login error keys to toasts. All state lives in CacheStore,
 * SessionStore, SessionManager and UserSessionStore, not in this object.
 */
package login

import android.content.Context
import app.utils.SessionManager
import app.common.util.ToastUtil
import app.utils.UserSessionStore
import delivery.DeliveryAction
import com.blankj.utilcode.util.StringUtils
import com.blankj.utilcode.util.GsonUtils
import com.fensaren.data.user.model.UserInfo
import com.fensaren.data.user.session.SessionKind
import com.fensaren.module_login.R
import com.fensaren.project_common.cache.CacheStore
import reporting.ErrorReporter
import session.SessionStore

object UserInfoRepository {

    /**
     * Logs the call at once with its call stack, then tears down the session. When keepUserCache
     * is true, the "shop" entry and the saved password keys are kept. clearPinPassword only
     * matters when keepUserCache is false, and then a true value leaves the password keys in
     * place.
     */
    suspend fun clearUserInfo(
        context: Context,
        callback: DeliveryAction,
        keepUserCache: Boolean,
        clearPinPassword: Boolean = false,
    ) {
        ErrorReporter.report(
            "clearUserInfo",
            mapOf(
                "func" to "clearUserInfo",
                "callStack" to ErrorReporter.stackTrace(),
            ),
            upload = true,
        )
        // The profile is read before the sessions are cleared, so its shop id can be written to
        // "shop_id" and survive logout. A missing profile or user writes an empty string.
        val userInfo = loadUserInfo(context)
        val shopId = userInfo?.user?.shopId ?: ""
        CacheStore.writeString(context, "shop_id", shopId)
        SessionStore.create(context).clearSession()
        SessionManager.clearSession()
        if (!keepUserCache) {
            CacheStore.removeValue(context, "shop")
            if (!clearPinPassword) {
                CacheStore.removeString(context, "last_login_password")
                CacheStore.removeLong(context, "last_login_password_expiration")
            }
        }
        // The callback runs before UserSessionStore.clearUser, so code it triggers can still see
        // the user held there.
        callback.stop()
        UserSessionStore.clearUser()
    }

    /**
     * Returns null instead of throwing. When StringUtils.isEmpty accepts the stored string, no parse is tried
     * and an empty-value report may be sent. A parse exception is caught and is reported only if
     * CacheStore.shouldReportError allows it.
     */
    suspend fun loadUserInfo(context: Context): UserInfo? {
        val json = CacheStore.readString(context, "user", "", false)
        val userInfo = if (StringUtils.isEmpty(json)) {
            if (CacheStore.shouldReportEmpty(context, "user")) {
                CacheStore.reportEmpty("user", "getModel")
            }
            null
        } else {
            try {
                GsonUtils.fromJson(json, UserInfo::class.java)
            } catch (e: Exception) {
                if (CacheStore.shouldReportError("user")) {
                    ErrorReporter.report(
                        "Exception",
                        mapOf(
                            "func" to "getModel",
                            "key" to "user",
                            "errName" to e.javaClass.simpleName,
                            "errMsg" to e.message,
                            "stackTrace" to ErrorReporter.stackTrace(),
                        ),
                    )
                }
                null
            }
        }
        return userInfo
    }

    suspend fun saveUserInfo(context: Context, userInfo: UserInfo, pinLogin: Boolean = false) {
        // A PIN login stores a DEVICE session and any other login a STAFF one. The saved session
        // is then handed to SessionManager so the in-memory and stored sessions match.
        val kind = if (pinLogin) SessionKind.DEVICE else SessionKind.STAFF
        val session = SessionStore.create(context).saveSession(userInfo, kind)
        SessionManager.applySession(session)
    }

    /**
     * Unknown keys fall through to the same generic failure toast as "login_failed", so every
     * error shows a message. "event_login_net_error" gets its own network-error toast.
     */
    fun handleLoginError(errorType: String) {
        when (errorType) {
            "event_login_net_error" -> ToastUtil.showNetworkError()
            "incorrect_account" -> ToastUtil.showPlainRes(R.string.login_incorrect_account_password)
            "account_not_exist" -> ToastUtil.showPlainRes(R.string.login_error_account_not_exist_tips)
            "account_unavailable" -> ToastUtil.showPlainRes(R.string.login_account_unavailable)
            "user_no_permission" -> ToastUtil.showPlainRes(R.string.user_no_permission)
            "login_failed" -> ToastUtil.showFailure()
            "store_no_pos" -> ToastUtil.showPlainRes(R.string.login_store_no_pos)
            "retrieve_store_info_failed" -> ToastUtil.showPlainRes(R.string.login_failed_to_retrieve_store_info)
            "operation_too_frequent" -> ToastUtil.showPlainRes(R.string.login_operation_too_frequent)
            "event_login_pin_will_logout1" -> ToastUtil.showPlainRes(R.string.pin_login_will_logout1)
            "event_login_pin_will_logout2" -> ToastUtil.showPlainRes(R.string.pin_login_will_logout2)
            "event_login_pin_auto_logout" -> ToastUtil.showPlainRes(R.string.pin_login_auto_logout)
            "event_login_pin_code_invalid" -> ToastUtil.showPlainRes(R.string.pin_code_invalid)
            else -> ToastUtil.showFailure()
        }
    }
}
