/*
 * Holds token validity as a StateFlow of TokenEvent strings, plus volatile flags for a refresh in
 * progress and a separate invalidated marker. invalidateToken cancels every request on both
 * NetworkManager clients before it publishes the invalid state. markTokenValid publishes the valid
 * state again. The isTokenInvalidated flag is set and cleared only by its own two methods, never
 * by these state changes.
 */
package com.fensaren.project_common.net

import com.blankj.utilcode.util.Utils
import com.fensaren.project_common.cache.CacheStore
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.runBlocking
import reporting.ErrorReporter

/**
 * @description token过期管理
 */
object TokenManager {
    /**
     * The manager itself, for callers that reach it as an instance.
     */
    @JvmStatic
    val instance: TokenManager
        get() = this

    //token状态
    private val tokenState = MutableStateFlow(TokenEvent("token_valid"))

    fun getTokenState() = tokenState

    // 开始刷新 token 的时间戳，用于 10 秒无敌时间
    @Volatile
    private var tokenRefreshedAt: Long = 0

    /**
     *  正在刷新 token
     */
    @Volatile
    private var isRefreshingToken = false

    @Volatile
    private var isTokenInvalidated = false

    /**
     * token失效所有http请求均被取消
     */
    fun invalidateToken() {
        NetworkManager.cancelAllRequests("token_invalid")
        tokenState.value = TokenEvent("token_invalid")
        ErrorReporter.report("Exception", mapOf(
            "msg" to "token_invalid()",
            "stackTrack" to ErrorReporter.stackTrace()
        ))
    }

    /**
     * 标记 token 有效
     */
    fun markTokenValid() {
        tokenState.value = TokenEvent("token_valid")
    }

    fun getToken(): String {
        return runBlocking {
            // Blocks the calling thread until the cache read completes. A stored value that is not
            // a String makes the cast throw.
            CacheStore.get(Utils.getApp(), "user_token", "") as String
        }
    }

    fun isTokenInvalid() = tokenState.value.event == "token_invalid"
    fun isTokenValid() = tokenState.value.event == "token_valid"

    /**
     * 是否正在刷新 token
     */
    fun isRefreshing() = isRefreshingToken

    /**
     * 是否在 token 刷新后 10 秒内
     */
    fun isRecentlyRefreshed(): Boolean {
        // The value is read into a local so both checks use the same value, and zero means no
        // refresh has started. The window runs from the start of the refresh: a refresh started at
        // 1,000,000 ms gives true up to 1,009,999 and false from 1,010,000.
        val ts = tokenRefreshedAt
        if (ts > 0 && System.currentTimeMillis() - ts < 10_000) {
            return true
        }
        return false
    }

    /**
     * 标记开始刷新 token
     */
    fun enableRefresh() {
        tokenRefreshedAt = System.currentTimeMillis()
        isRefreshingToken = true
    }

    /**
     * 标记刷新 token 结束
     */
    fun disableRefresh() {
        // tokenRefreshedAt is left set, so the 10-second window still applies after the refresh
        // finishes.
        isRefreshingToken = false
    }

    fun isTokenInvalidated() = isTokenInvalidated
    fun markTokenInvalidated() {
        isTokenInvalidated = true
    }
    fun clearTokenInvalidated() {
        isTokenInvalidated = false
    }

}
