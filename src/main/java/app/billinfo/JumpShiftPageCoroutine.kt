/*
 * Navigates to the main route, then emits an event_jump_shift_page EventModel on EventFlowHolder's
 * shared flow through emitAndAwait, in that order.
 */
package app.billinfo

import app.ext.emitAndAwait
import app.router.RouterMainNavigation
import app.schedule.EventFlowHolder
import com.fensaren.module_common.model.EventModel

suspend inline fun jumpShiftPageCoroutine() {
    RouterMainNavigation.navigateToMain()
    EventFlowHolder.eventFlow.emitAndAwait(EventModel(event = "event_jump_shift_page"))
}
