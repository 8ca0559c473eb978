/*
 * Suspends for 200 ms, then asks the given requester to bring its attached content into view.
 */
@file:OptIn(ExperimentalFoundationApi::class)

package app.payment.terminal

import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.relocation.BringIntoViewRequester
import kotlinx.coroutines.delay

private suspend fun BringIntoViewCoroutine(requester: BringIntoViewRequester) {
    delay(200)
    requester.bringIntoView()
}
