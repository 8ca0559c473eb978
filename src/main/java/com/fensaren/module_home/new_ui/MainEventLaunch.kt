/*
 * Feeds every event from the app-wide flow to the home fragment's main handler until collection
 * ends.
 */
package com.fensaren.module_home.new_ui

import event.AppEventHub

class MainEventLaunch(private val fragment: HomeFragment) {
    suspend fun run() {
        AppEventHub.eventFlow.collect(MainEventCollector(fragment))
    }
}
