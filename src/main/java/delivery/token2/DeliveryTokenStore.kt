/*
 * Keeps each platform's token status in a map and publishes the latest change as a DeliveryToken
 * on a StateFlow; all writes go through setStatus.
 */
package delivery.token2

import com.fensaren.data.delivery.common.constant.Platform
import kotlinx.coroutines.flow.MutableStateFlow

object DeliveryTokenStore {
    private val platformStatuses = mutableMapOf<Platform, String>()

    private val tokenState = MutableStateFlow(DeliveryToken(Platform.default_, "invalid"))

    fun setStatus(platform: Platform, status: String) {
        // Repeating the current status is skipped, so collectors see no duplicate event; isValid
        // reads the map, not the flow.
        if (platformStatuses[platform] != status) {
            platformStatuses[platform] = status
            // 设置平台状态
            tokenState.value = DeliveryToken(platform = platform, tokenStatus = status)
        }
    }

    fun getTokenFlow() = tokenState

    fun isValid(platform: Platform): Boolean = platformStatuses[platform] == "valid"

    fun invalidate(platform: Platform) = setStatus(platform, "invalid")

    fun markValid(platform: Platform) = setStatus(platform, "valid")
}
