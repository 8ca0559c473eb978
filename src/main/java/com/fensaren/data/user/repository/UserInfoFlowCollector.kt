/*
 * Adapts a flow of JSON strings into UserInfo values by parsing each string and forwarding the
 * result to a downstream collector.
 */
package com.fensaren.data.user.repository

import android.text.TextUtils
import com.blankj.utilcode.util.GsonUtils
import com.fensaren.data.user.model.UserInfo
import kotlinx.coroutines.flow.FlowCollector

internal class UserInfoFlowCollector(
    private val collector: FlowCollector<UserInfo?>,
    private val defaultValue: UserInfo?
) : FlowCollector<String?> {
    override suspend fun emit(value: String?) {
        val userInfo = when {
            // Null and empty strings both yield defaultValue, so they never reach the JSON parser.
            TextUtils.isEmpty(value) -> defaultValue
            else -> GsonUtils.fromJson(value, UserInfo::class.java)
        }
        collector.emit(userInfo)
    }
}
