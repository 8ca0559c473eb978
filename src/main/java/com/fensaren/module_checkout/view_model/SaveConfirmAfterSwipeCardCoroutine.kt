/*
 * Stores the show-confirm-after-swipe-card flag in preferences with the application context, under
 * the key support_show_confirm_after_swipe_card.
 */
package com.fensaren.module_checkout.view_model

import com.blankj.utilcode.util.Utils
import preference.PreferenceStore

class SaveConfirmAfterSwipeCardCoroutine(private val showConfirmAfterSwipeCard: Boolean) {
    suspend fun invoke() {
        PreferenceStore.put(Utils.getApp(), "support_show_confirm_after_swipe_card", showConfirmAfterSwipeCard)
    }
}
