/*
 * Hands every event from PinLoginEventTracker.events to a PinLoginEventCollector bound to the
 * caller's callback and flag.
 */
package com.fensaren.module_login.ui.view

import androidx.compose.runtime.MutableState
import app.analytics.PinLoginEventTracker

/**
 * Suspends for as long as collection runs, so call it from its own coroutine.
 */
suspend fun CollectPinLoginEvents(onSuccess: () -> Unit, state: MutableState<Boolean>) {
    PinLoginEventTracker.events.collect(PinLoginEventCollector(onSuccess, state))
}
