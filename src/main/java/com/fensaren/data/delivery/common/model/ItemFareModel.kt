package com.fensaren.data.delivery.common.model

/**
 * The price of a dish line of a delivery order; no screen reads its content.
 */
class ItemFareModel
