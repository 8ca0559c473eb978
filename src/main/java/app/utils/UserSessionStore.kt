/*
 * Keeps the current user in memory, set and cleared by the session code. checkPermission ignores
 * that copy. It reads the "user" JSON from CacheStore, parses it with Gson, stores the result as
 * the current user, then tests the permission list. isDenied is its negation, so it also refreshes
 * the stored user.
 */
package app.utils

import com.blankj.utilcode.util.Utils
import com.blankj.utilcode.util.StringUtils
import com.blankj.utilcode.util.GsonUtils
import com.fensaren.data.user.model.UserInfo
import com.fensaren.project_common.cache.CacheStore
import reporting.ErrorReporter

object UserSessionStore {
    private var currentUser: UserInfo? = null

    fun setUser(user: UserInfo) {
        currentUser = user
    }

    // Reloads the cached user; returns true when not enforcing or when the user holds the permission.
    suspend fun checkPermission(permission: String, enforce: Boolean = true): Boolean {
        val context = Utils.getApp()
        val json = CacheStore.getString(context, "user", "", false)
        var user: UserInfo? = null
        // An empty value is reported only when the "user" key exists, meaning it is stored but
        // blank.
        if (StringUtils.isEmpty(json)) {
            if (CacheStore.hasKey(context, "user")) {
                CacheStore.reportEmptyValue("user", "getModel")
            }
        } else {
            try {
                user = GsonUtils.fromJson(json, UserInfo::class.java)
            } catch (e: Exception) {
                // Parse failures are swallowed. They are reported only when CacheStore allows a
                // report for this key.
                if (CacheStore.shouldReportError("user")) {
                    ErrorReporter.report(
                        "Exception",
                        mapOf(
                            "func" to "getModel",
                            "key" to "user",
                            "errName" to e.javaClass.simpleName,
                            "errMsg" to e.message,
                            "stackTrace" to ErrorReporter.stackTrace()
                        )
                    )
                }
            }
        }
        // A missing or unparsable cache entry overwrites any previously set user with null.
        currentUser = user
        if (!enforce) return true
        // A null user, inner user or permission list gives false.
        return user?.user?.permissions?.contains(permission) == true;
    }

    /**
     * With enforce false, checkPermission returns true, so this always returns false.
     */
    suspend fun isDenied(permission: String, enforce: Boolean = true): Boolean {
        return !checkPermission(permission, enforce)
    }

    fun clearUser() {
        currentUser = null
    }
}
