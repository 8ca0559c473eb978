/*
 * Waits 250 ms, then asks the requester to scroll its target into view; it suspends, so it must
 * run in a coroutine.
 */
package com.fensaren.module_crm.dialog

import androidx.compose.foundation.relocation.BringIntoViewRequester
import kotlinx.coroutines.delay
import androidx.compose.foundation.ExperimentalFoundationApi

@OptIn(ExperimentalFoundationApi::class)
suspend fun bringIntoViewDelayedB(requester: BringIntoViewRequester) {
    delay(250L)
    requester.bringIntoView()
}
