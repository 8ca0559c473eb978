package com.fensaren.data.table.model

import java.io.Serializable

/**
 * What the gift-card screen hands back: the page type it was opened for and the card chosen.
 */
data class GiftCardResultModel(
    var giftCardPageType: String,
    var giftCardInfoModel: GiftCardInfoModel? = null,
) : Serializable
