/*
 * Pairs a shop's open flag with its timing metadata; both may be null.
 */
package com.fensaren.module_delivery.stores_status.model

data class ShopStatusModel(
    val isOpen: Boolean?,
    val meta: MetaModel?
)
