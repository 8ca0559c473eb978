package com.fensaren.data.checkout.model

/**
 * The shop's third-party payment terminals.
 */
data class ThirdPartyTerminalListModel(
    val items: List<ThirdPartyTerminalItemModel>? = null,
)
