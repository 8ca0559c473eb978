package events

import com.fensaren.module_common.model.EventModel
import kotlinx.coroutines.flow.MutableSharedFlow

/**
 * Login requests and notices for the screens that handle them: "event_to_login" with the delivery
 * platforms that must be signed in to again (MainViewModel), and "crm_event_login_customer" when a
 * customer was logged in by hand on an order.
 */
object LoginEvents {

    private val flow: MutableSharedFlow<EventModel> = MutableSharedFlow(extraBufferCapacity = 16)

    fun events(): MutableSharedFlow<EventModel> = flow

    /** Tells the listeners that a customer was logged in by hand; never waits for a slow one. */
    fun emit() {
        flow.tryEmit(EventModel("crm_event_login_customer"))
    }
}
