package com.fensaren.module_checkout.view_model

/**
 * The payment being entered on the bill is by gift card (the shop's "gift_card" channel): the
 * customer display shows the gift card's paying notice instead of the price confirmation.
 */
fun isGiftCardPaying(billViewModel: BillViewModel): Boolean =
    billViewModel.selectedPayment.value?.enum == "gift_card"
