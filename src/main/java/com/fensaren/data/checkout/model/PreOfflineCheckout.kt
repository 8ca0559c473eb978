package com.fensaren.data.checkout.model

/**
 * The server's answer to registering a payment taken on a card terminal before the checkout;
 * callers read only the envelope's code.
 */
class PreOfflineCheckout
