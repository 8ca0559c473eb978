package eventbus

import com.fensaren.module_common.model.EventModel
import kotlinx.coroutines.flow.MutableSharedFlow

/**
 * Process-wide flow of the checkout's events (checkout success, leaving the bill) for the screens
 * that follow them: the home screen and the bill.
 */
object TertiaryEventSource {
    private val flow = MutableSharedFlow<EventModel>()

    fun eventFlow(): MutableSharedFlow<EventModel> = flow
}
