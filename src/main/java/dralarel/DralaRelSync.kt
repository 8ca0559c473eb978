package dralarel

import com.fensaren.data.delivery.go_food.DralaRelRepository
import delivery.token.DeliveryTokenUtil

/**
 * Brings the delivery platforms' login state up to date before the main screen checks them:
 * refreshes the GoFood token (DeliveryTokenUtil.initToken), which marks GoFood valid or invalid
 * in DeliveryTokenStore.
 */
object DralaRelSync {
    suspend fun refresh(repository: DralaRelRepository) {
        DeliveryTokenUtil.initToken(repository)
    }
}
