package com.fensaren.data.delivery.common.model

/**
 * The price of a dish line of a delivery order: the unit price before its options' prices, which
 * the kitchen labels add (printing.PrintTagManager).
 */
class ItemFareModel(
    val price: Long = 0L,
)
