/*
 * Suspends for 250 milliseconds, then asks the requester to bring its attached element into view.
 */
package app.order.view2

import androidx.compose.foundation.relocation.BringIntoViewRequester
import androidx.compose.foundation.ExperimentalFoundationApi
import kotlinx.coroutines.delay

@OptIn(ExperimentalFoundationApi::class)
private suspend fun delayedBringIntoView(requester: BringIntoViewRequester) {
    delay(250)
    requester.bringIntoView()
}
