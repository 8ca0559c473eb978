/*
 * Maps payment channel codes, and for some channels a sub-channel and payment form, to the strings
 * shown to users. Some strings come from resources through StringUtils and others are fixed brand
 * names; codes without a case fall back to the code itself or to "". getPayChannelLabel joins a
 * sub-channel part with a brand suffix from channelSuffix. getPayChannelTitle overrides it for the
 * PAX channels, and getThirdPartyLabel wraps the shorter tag from getPayChannelTag in a resource
 * string.
 */
package app.pricing

import com.blankj.utilcode.util.StringUtils
import com.fensaren.module_data.R
import util.isTrue
// ---- 支付渠道常量 ----

/** Payment channel names, labels and groups as the bills, receipts and reports show them. */
object PaymentChannels {

    /** 支持的支付渠道名称列表 */
    val SUPPORTED_CHANNELS = listOf(
        "ghl", "ezetap", "rm", "ecr", "payments_hub",
        "pax_store", "authorize_net", "ady", "ipos_pays", "finix"
    )

    /**
     * 获取支付渠道显示名称
     */
    fun getPayChannelLabel(
        payChannel: String,
        paySubChannel: String? = "",
        paymentForm: String? = "",
        isPayChannelName: Boolean = true
    ): String {
        // For "ezetap", "rm" and "ghl", the label is a sub-channel part plus the suffix when
        // isPayChannelName is true. "rm" with sub-channel "terminal_card" gives the card label
        // followed by " (RM)", and "rm" with an empty sub-channel gives just "RM". Sub-channel
        // "ecr" shows the QR label only when paymentForm is exactly "Scan"; otherwise it shows the
        // card label with the form in parentheses. "h2h" and "quick_pay" show the QR label for
        // every form, and other sub-channels are shown as given.
        return when (payChannel) {
            "cash" -> StringUtils.getString(R.string.print_cash)
            "authorize_net" -> "Authorize.net"
            "balance" -> StringUtils.getString(R.string.reload_balance)
            // 子渠道名称 + 渠道后缀
            "ezetap", "rm", "ghl" -> when (paySubChannel) {
                "online", "online_payment" -> StringUtils.getString(R.string.e_wallet_online)
                "terminal_card" -> StringUtils.getString(R.string.credit_debit_card)
                "terminal_wallet" -> "Duitnow"
                "ecr" -> if (paymentForm == "Scan") StringUtils.getString(R.string.e_wallet_qr) else "${StringUtils.getString(R.string.credit_debit_card)}${
                    if (paymentForm?.isNotEmpty().isTrue()) " ($paymentForm)" else ""
                }"
                "h2h", "quick_pay" -> if (paymentForm == "QR Scan") StringUtils.getString(R.string.e_wallet_qr) else StringUtils.getString(R.string.e_wallet_qr)
                else -> if (paySubChannel?.isNotEmpty().isTrue()) paySubChannel else ""
            } + if (isPayChannelName) channelSuffix(payChannel, paySubChannel) else ""
            "pax_store" -> "PAX"
            "payments_hub" -> "PAX"
            "ipos_pays" -> "Dejavoo"
            "ady" -> "ADY"
            "cash_on_delivery" -> StringUtils.getString(R.string.cash_on_delivery)
            "card_connect" -> "Card Connect"
            "finix" -> "WyndMe"
            "online_payment" -> StringUtils.getString(R.string.online_payment)

            else -> payChannel
        }
    }

    /**
     * Differs from getPayChannelLabel only for "pax_store" and "payments_hub", which take a
     * resource string here instead of the literal "PAX".
     */
    fun getPayChannelTitle(
        payChannel: String,
        paySubChannel: String? = "",
        paymentForm: String? = "",
        isPayChannelName: Boolean = true
    ): String = when (payChannel) {
        "pax_store", "payments_hub" -> StringUtils.getString(R.string.pay_channel_name_pax)
        else -> getPayChannelLabel(payChannel, paySubChannel, paymentForm, isPayChannelName)
    }

    /**
     * "ady" is in all three of these sets, and "payments_hub" and "pax_store" are in both this set
     * and PAX_CHANNELS.
     */
    val SUB_CHANNEL_CHANNELS = setOf("payments_hub", "pax_store", "rm", "ghl", "ady")

    val ADY_ONLY_CHANNELS = setOf("ady")

    val PAX_CHANNELS = setOf("payments_hub", "pax_store", "ady")

    /**
     * 获取支付渠道后缀
     */
    private fun channelSuffix(payChannel: String, paySubChannel: String?): String {
        // With a sub-channel, the brand is set in parentheses after a space; without one, the bare
        // brand is returned, so the label is not empty.
        return when (payChannel) {
            "rm" -> if (paySubChannel?.isNotEmpty().isTrue()) " (RM)" else "RM"
            "ezetap" -> if (paySubChannel?.isNotEmpty().isTrue()) " (Ezetap)" else "Ezetap"
            "ghl" -> if (paySubChannel?.isNotEmpty().isTrue()) " (GHL)" else "GHL"
            else -> ""
        }
    }

    /**
     * 获取应付金额标签
     */
    fun getPayableLabel(country: String?): String {
        // Only the exact strings "US" and "us" select the total label. Other casings, null and
        // other countries get the plain payable label.
        return if (country == "US" || country == "us") {
            StringUtils.getString(R.string.common_payable_total)
        } else {
            StringUtils.getString(R.string.common_payable)
        }
    }

    /**
     * 获取第三方支付信息标签
     */
    fun getThirdPartyLabel(payChannel: String?): String {
        // Channels without a tag, including null and codes such as "balance" or "card_connect"
        // that do have labels above, return the raw code or "" instead of the third-party resource
        // string.
        val payChannelTag = getPayChannelTag(payChannel)
        return if (payChannelTag.isNotEmpty()) StringUtils.getString(R.string.third_party_payment_info, payChannelTag) else payChannel?:""
    }

    /**
     * 获取支付渠道标签（i18n）
     */
    fun getPayChannelTag(payChannel: String?): String {
        return payChannel?.let {
            when (it) {
                "cash" -> StringUtils.getString(R.string.print_cash)
                "authorize_net" -> "Authorize.net"
                "ghl" -> "GHL"
                "ezetap" -> "Ezetap"
                "rm" -> "RM"
                "pax_store", "payments_hub" -> "PAX"
                "ipos_pays" -> "Dejavoo"
                "finix" -> "WyndMe"
                "ady" -> "ADY"
                else -> ""
            }
        }?:""
    }

    /** 判断是否为支持的支付渠道 */
    fun isSupportedChannel(payChannel: String?): Boolean =
        payChannel?.let { SUPPORTED_CHANNELS.contains(it) } ?: false
}
