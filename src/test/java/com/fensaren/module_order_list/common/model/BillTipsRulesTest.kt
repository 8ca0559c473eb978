package com.fensaren.module_order_list.common.model

import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

/**
 * The rules behind the order detail's tips entrance (the "edit tips" button of the bill info) and
 * its "tips pending" mark, over an order's bills: no entrance once every bill is cancelled, or
 * refunded with no tip-enabled payment, or when a bill was paid by gift card; the pending mark only
 * while no payment carries a tip, some bill still takes tips and not every payment is locked.
 */
class BillTipsRulesTest {

    private fun payment(tips: Long? = null, locked: Boolean? = null) =
        TransactionInfoItemVO(
            payChannel = "pax_store", paySubChannel = null, amount = 2500, tipsAmount = tips,
            status = "settled", paymentMethodShow = "Card", isTipsAdjustmentDisabled = locked,
        )

    private fun bill(status: String, canTips: Boolean, vararg payments: TransactionInfoItemVO, giftCard: Boolean? = null) =
        BillInfoVO(
            billNo = "B-$status", status = status, isGiftCard = giftCard,
            transactionInfoList = TransactionInfoVO(
                transactionList = payments.toList(), changeAmount = 0, changeMethod = null, canTipsEnter = canTips,
            ),
        )

    @Test
    fun theEntranceFollowsTheBillsStates() {
        assertFalse(null.canTipsEnter())
        assertFalse(emptyList<BillInfoVO>().canTipsEnter())
        assertTrue(listOf(bill("PAID", true, payment()), bill("CANCELLED", false)).canTipsEnter())
        assertFalse(listOf(bill("CANCELLED", false), bill("CANCELLED", true)).canTipsEnter())
        assertFalse(listOf(bill("REFUNDED", false, payment()), bill("REFUNDED", false)).canTipsEnter())
        assertTrue(listOf(bill("REFUNDED", true, payment()), bill("REFUNDED", false)).canTipsEnter())
        assertFalse(listOf(bill("PAID", true, payment()), bill("PAID", true, payment(), giftCard = true)).canTipsEnter())
    }

    @Test
    fun tipsArePendingUntilAPaymentCarriesOne() {
        assertTrue(listOf(bill("PAID", true, payment(), payment(tips = 0))).isShowTipPending())
        assertFalse(listOf(bill("PAID", true, payment()), bill("PAID", true, payment(tips = 300))).isShowTipPending())
        assertFalse(listOf(bill("PAID", false, payment())).isShowTipPending())
        assertFalse(listOf(bill("PAID", true, payment(locked = true), payment(locked = true))).isShowTipPending())
        assertTrue(listOf(bill("PAID", true, payment(locked = true), payment(locked = false))).isShowTipPending())
        assertFalse(null.isShowTipPending())
    }
}
