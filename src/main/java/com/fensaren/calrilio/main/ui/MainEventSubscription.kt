/*
 * Suspends while collecting the hub's event flow, handing every event to one MainEventHandler.
 */
package com.fensaren.calrilio.main.ui

import event.AppEventHub

internal class MainEventSubscription(
    private val activity: MainActivity
) {
    suspend fun run() {
        AppEventHub.eventFlow.collect(MainEventHandler(activity))
    }
}
