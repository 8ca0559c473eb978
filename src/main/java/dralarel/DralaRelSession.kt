package dralarel

import app.dralarel.api.DralaRelApi
import com.fensaren.data.delivery.common.constant.Platform
import com.fensaren.data.delivery.go_food.DralaRelRepository
import com.fensaren.data.delivery.go_food.model.OrderType
import com.fensaren.project_common.net.NetworkManager
import delivery.token2.DeliveryTokenStore
import orders.OrderSession

/**
 * Polls the DralaRel platform's orders for a shop: every 20 seconds the orders waiting for
 * acceptance and the ongoing ones are fetched and pushed to the backend, and every 5 minutes the
 * orders that the backend lists as needing an update are synced. Nothing is polled while the
 * platform's token is not valid.
 */
class DralaRelSession(shopId: String) : OrderSession(shopId) {

    private val repository = DralaRelRepository(NetworkManager.apiRetrofit.create(DralaRelApi::class.java))

    private var lastSyncTime = 0L

    override val intervalMillis: Long = 20 * 1000

    override fun getId(): String = Platform.dralarel.name

    override suspend fun poll(shopId: String) {
        if (!DeliveryTokenStore.isValid(Platform.dralarel)) return
        repository.requestAndPushOrderList(shopId, orderType = OrderType.AWAITING_ACCEPTANCE)
        repository.requestAndPushOrderList(shopId, orderType = OrderType.ONGOING)
        if (System.currentTimeMillis() - lastSyncTime >= 5 * 60 * 1000) {
            lastSyncTime = System.currentTimeMillis()
            repository.querySyncOrderList(shopId)
        }
    }
}
