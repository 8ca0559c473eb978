package fenvetix

import com.fensaren.data.call_waiter.model.FenveTixDetailModel
import com.fensaren.module_common.model.EventModel
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow

object FenveTixState {
    val loadingState = MutableStateFlow(false)
    val detailState = MutableStateFlow<FenveTixDetailModel?>(null)
    /**
     * No replay or buffer, so events emitted while nothing collects are dropped.
     */
    val eventFlow = MutableSharedFlow<EventModel>()

    val dialogState = MutableStateFlow(false)
    val badgeCount = MutableStateFlow(0)
}
