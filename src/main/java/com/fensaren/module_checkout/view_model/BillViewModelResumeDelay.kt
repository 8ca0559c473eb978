/*
 * Suspends the calling coroutine for one second and does nothing else.
 */
package com.fensaren.module_checkout.view_model

import kotlinx.coroutines.delay

internal class BillViewModelResumeDelay {
    suspend fun run() {
        delay(1_000)
    }
}
