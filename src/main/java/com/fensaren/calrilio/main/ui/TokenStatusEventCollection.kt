/*
 * Collects the given flow until it completes or the calling coroutine is cancelled, handing each
 * value to TokenStatusEventCollector.
 */
package com.fensaren.calrilio.main.ui

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.Flow

internal class TokenStatusEventCollection(
    private val scope: CoroutineScope,
    private val flow: Flow<Any?>,
    private val activity: MainActivity,
) {
    suspend fun run() {
        flow.collect(TokenStatusEventCollector(scope, activity))
    }
}
