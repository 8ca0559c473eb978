/*
 * A process-wide flow that carries scan results, with string markers for success and failure.
 */
package com.fensaren.hardware.common.event

import kotlinx.coroutines.flow.MutableSharedFlow

object ScanEvent {

    val scanEvent = MutableSharedFlow<Any>()

    const val scan_event_success = "scan_event_success"
    const val scan_event_failed = "scan_event_failed"

}
