package helper

import android.content.Context
import delivery.DeliveryAction

/** Steps that follow a login. */
object LoginHelper {
    /**
     * Starts the delivery platforms' work for the signed-in shop; with [restart], the running work
     * is stopped first.
     */
    suspend fun initDelivery(context: Context, deliveryService: DeliveryAction, restart: Boolean) {
        if (restart) deliveryService.stop()
        deliveryService.start()
    }
}
