/*
 * The state of the online-pay scan page (route /module_checkout/scan_page, CheckoutRouter.openScanPage):
 * the pay channel's logo and the amount to pay, shown above the scan window, and the window's
 * geometry, which the page's draw pass writes and its corner marks read back.
 */
package com.fensaren.module_checkout.online_pay.scan

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.lifecycle.ViewModel

class ScanViewModel : ViewModel() {
    /** The scan window's top edge (a quarter of the page's height) and left edge, in pixels. */
    val maskHeight: MutableState<Float> = mutableStateOf(0f)
    val maskLeft: MutableState<Float> = mutableStateOf(0f)

    /** The pay channel's logo URL (route extra channel_logo), blank for none. */
    val imageUrl: MutableState<String> = mutableStateOf("")

    /** The amount to pay in minor units (route extra payable_price). */
    val amount: MutableState<Long> = mutableStateOf(0L)
}
