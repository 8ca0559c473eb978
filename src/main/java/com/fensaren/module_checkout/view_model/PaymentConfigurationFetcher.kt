/*
 * Loads the payment configuration through ShopUtil with BillViewModel's shopRepository and may
 * return null.
 */
package com.fensaren.module_checkout.view_model

import com.fensaren.module_common.utils.ShopUtil
import com.fensaren.data.shop.model.PaymentConfigurationModel

private suspend fun BillViewModel.getPaymentConfiguration(): PaymentConfigurationModel? {
    return ShopUtil.loadPaymentConfiguration(shopRepository, true)
}
