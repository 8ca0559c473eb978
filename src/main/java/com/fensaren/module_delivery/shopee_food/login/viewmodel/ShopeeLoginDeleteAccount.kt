/*
 * Resets the locally stored login state and then broadcasts an event on the primary event flow.
 */
package com.fensaren.module_delivery.shopee_food.login.viewmodel

import app.cookie.ShopeeUserUtil
import app.events4.EventFlowPair
import app.ext.emitAndAwait
import app.validity.ValidityStatus
import com.fensaren.module_common.model.EventModel

suspend fun ShopeeLoginViewModel.deleteAccount() {
    ShopeeUserUtil.saveAccount("")
    ShopeeUserUtil.savePassword("")
    ValidityStatus.setInvalid()
    ShopeeUserUtil.saveUserInfo(null)

    ShopeeUserUtil.clearCookiesAndToken()
    ShopeeUserUtil.saveMerchantId(-1)
    ShopeeUserUtil.saveStoreId(-1)

    // Emitted only after every stored value above has been written, and deleteAccount returns only
    // once emitAndAwait does.
    EventFlowPair.primaryEvents.emitAndAwait(EventModel("event_delete_account_login_tips_show"))

}
