/*
 * Writes the after-checkout return target string to PreferenceStore under a fixed key, using the
 * app context.
 */
package com.fensaren.module_checkout.view_model

import preference.PreferenceStore
import com.blankj.utilcode.util.Utils

internal suspend fun BillViewModel.saveWhereToBackAfterCheckout(v: String) {
    val application = Utils.getApp()
    PreferenceStore.put(
        application,
        "where_to_back_after_checkout",
        v
    )
}
