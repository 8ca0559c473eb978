/*
 * Pairs merchant and store details; both default to empty instances, so neither is null.
 */
package com.fensaren.module_delivery.shopee_food.login.model

data class ShopeeMerchantInfoModel(
    var merchant_detail: MerchantDetail = MerchantDetail(),
    var store_detail: StoreDetail = StoreDetail()
)
