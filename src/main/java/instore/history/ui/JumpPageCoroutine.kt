/*
 * Calls main navigation first and only then emits the shift-page jump event through emitAndAwait,
 * which suspends the calling coroutine.
 */
package instore.history.ui

import app.ext.emitAndAwait
import app.router.RouterMainNavigation
import app.schedule.EventFlowHolder
import com.fensaren.module_common.model.EventModel
import kotlinx.coroutines.CoroutineScope

internal class JumpPageCoroutine : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        RouterMainNavigation.navigateToMain()
        EventFlowHolder.eventFlow.emitAndAwait(EventModel("event_jump_shift_page"))
    }
}
