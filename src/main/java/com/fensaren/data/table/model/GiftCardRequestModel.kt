package com.fensaren.data.table.model

import java.io.Serializable

/**
 * What the gift-card screen is opened for: the page type ("GiftCardTypeSale",
 * "GiftCardTypeReload", ...), the cards it starts from and the order it belongs to.
 */
data class GiftCardRequestModel(
    var giftCardPageType: String,
    var giftCardInfoModels: List<GiftCardInfoModel>? = null,
    var orderId: String? = null,
    /** The numbers of the cards already in the shop cart: a card is not added twice. */
    var shopCartCardNumbers: List<String> = emptyList(),
) : Serializable
