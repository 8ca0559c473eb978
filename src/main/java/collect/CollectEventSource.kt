package collect

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

/**
 * The start of the main screen's event collection once the app has been sent back to the home
 * page: the after-checkout auto-lock starts it (OrderDetailViewModel.handleAfterCheckout) and a
 * refused token with PIN login restarts it (TokenStatusEventCollector). [starts] counts
 * the (re)starts, so each one is a new value for whoever follows it.
 */
object CollectEventSource {

    private val startCount = MutableStateFlow(0)

    val starts: StateFlow<Int> = startCount.asStateFlow()

    fun start() {
        startCount.value = startCount.value + 1
    }

    /** Starts the collection again after a refused token; the same step as [start]. */
    fun restart() {
        start()
    }
}
