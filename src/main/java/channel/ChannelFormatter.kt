package channel

import app.pricing.PaymentChannels

/**
 * Groups of payment channels that share their labels. The GHL-style channels (ghl, ezetap, rm) are
 * named by their method: an e-wallet QR for h2h, a credit/debit card otherwise (as the checkout's
 * PaymentSelectModel.getPaymentName names them too).
 */
object ChannelFormatter {

    private val ghlChannels = setOf("ghl", "ezetap", "rm")

    fun isGhlChannel(enum: String?): Boolean = enum in ghlChannels

    /**
     * A payment taken on a card terminal or gateway (the channels the checkout supports: PAX, ADY,
     * Dejavoo, GHL, ...), as opposed to cash, balance and the shop's own methods.
     */
    fun isCardPayment(enum: String?): Boolean = PaymentChannels.isSupportedChannel(enum)
}
