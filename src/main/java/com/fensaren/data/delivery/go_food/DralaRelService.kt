package com.fensaren.data.delivery.go_food

import app.dralarel.api.DralaRelUserManager
import com.fensaren.data.delivery.go_food.model.Merchant

/**
 * The GoFood merchant bound on this device, as the last fetched user config gave it.
 */
object DralaRelService {
    suspend fun getMerchant(): Merchant? = DralaRelUserManager.getMerchantInfo()

    /**
     * "" when no merchant is bound.
     */
    suspend fun getMerchantId(): String = getMerchant()?.id ?: ""
}
