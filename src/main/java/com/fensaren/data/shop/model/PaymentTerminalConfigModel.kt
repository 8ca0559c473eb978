/*
 * The payment terminal set up on this device, cached by ShopRepository: how it is reached
 * (connectType, ip, port), what it is (name, model, description, brandInfo, sn) and its method.
 */
package com.fensaren.data.shop.model

data class PaymentTerminalConfigModel(
    val name: String = "",
    val connectType: String = "",
    val ip: String = "",
    val port: String = "",
    val description: String? = null,
    val model: String? = null,
    val brandInfo: TerminalBrandInfo? = null,
    val method: String? = null,
    val sn: String? = null,
    /** Set by configs saved before brandInfo existed, which were always PAX terminals. */
    val brand: String? = null,
)

/**
 * The name shown for the terminal: its name, else its model.
 */
val PaymentTerminalConfigModel.terminalName: String
    get() = name?.takeIf { it.isNotEmpty() } ?: model.orEmpty()

/**
 * The line shown under the name: its description, else its address.
 */
val PaymentTerminalConfigModel.terminalDescription: String
    get() = description?.takeIf { it.isNotEmpty() } ?: ip.orEmpty()
