package channel

/**
 * Groups of payment channels that share their labels. The GHL-style channels (ghl, ezetap, rm) are
 * named by their method: an e-wallet QR for h2h, a credit/debit card otherwise (as the checkout's
 * PaymentSelectModel.getPaymentName names them too).
 */
object ChannelFormatter {

    private val ghlChannels = setOf("ghl", "ezetap", "rm")

    fun isGhlChannel(enum: String?): Boolean = enum in ghlChannels
}
