/*
 * Turns a string flow into a UserInfo stream by collecting the upstream with a parsing collector
 * that emits to the given collector.
 */
package com.fensaren.data.user.repository

import com.fensaren.data.user.model.UserInfo
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

/**
 * 用户的信息转换
 */
internal class UserInfoFlowTransform(
    private val upstream: Flow<String?>,
    private val defaultValue: UserInfo?
) {
    suspend operator fun invoke(collector: FlowCollector<UserInfo?>) {
        // Suspends until upstream completes; each string is parsed and emitted downstream in
        // order.
        upstream.collect(UserInfoFlowCollector(collector, defaultValue))
    }
}
