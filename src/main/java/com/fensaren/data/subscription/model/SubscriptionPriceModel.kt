package com.fensaren.data.subscription.model

/**
 * The prices of the subscription plans; no screen reads its content.
 */
class SubscriptionPriceModel
