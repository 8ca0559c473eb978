package loginstate

import com.fensaren.data.delivery.common.constant.Platform
import delivery.token2.DeliveryToken
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.asSharedFlow

/**
 * Announces each delivery-platform login and logout ("valid" / "invalid" for that platform), so
 * screens that list the platform accounts can refresh. Every call emits, even a repeated one.
 */
object DeliveryLoginEventSource {
    private val state = MutableSharedFlow<DeliveryToken>(extraBufferCapacity = 16)

    val loginState: SharedFlow<DeliveryToken> = state.asSharedFlow()

    fun notifyLoggedIn(platform: Platform) {
        state.tryEmit(DeliveryToken(platform, "valid"))
    }

    fun notifyLoggedOut(platform: Platform) {
        state.tryEmit(DeliveryToken(platform, "invalid"))
    }
}
