package com.fensaren.data.checkout.model

/**
 * The answer to an offline (own terminal or manual method) payment. When the server refuses a
 * split checkout because dishes changed (code 12018), error_dishes_items lists those dishes.
 */
data class CheckoutOfflinePayResultModel(
    val error_dishes_items: List<DishesItem>? = null,
)
