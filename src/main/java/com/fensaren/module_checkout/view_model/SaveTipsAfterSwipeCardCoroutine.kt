/*
 * Writes the tips-after-swipe-card flag to PreferenceStore under a fixed key, using the app
 * context.
 */
package com.fensaren.module_checkout.view_model

import preference.PreferenceStore
import com.blankj.utilcode.util.Utils

internal suspend fun BillViewModel.saveTipsAfterSwipeCard(v: Boolean) {
    val application = Utils.getApp()
    PreferenceStore.put(
        application,
        "support_tips_after_swipe_card",
        v
    )
}
