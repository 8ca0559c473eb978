/*
 * Handles a scanned card number in one of two ways, depending on the action string, and reports
 * the outcome through the optional callback. Actions that carry the card-number code forward the
 * raw number under the same action code. All other actions look up the customer by card and shop
 * and forward the customer object.
 */
package com.fensaren.module_crm

import event.AppEventHub
import com.fensaren.module_common.ext.emitLogged
import com.fensaren.module_common.model.EventModel
import com.fensaren.module_common.utils.ShopUtil
import app.common.util.ToastUtil

/**
 * NFC 读卡流程。
 *
 * 这里区分两种调用来源：
 * - `crm_event_nfc_card_number`：只回传卡号，不立即拉客户详情。
 * - 其他事件：根据卡号拉取客户详情，再广播给页面层。
 *
 * 读卡是否成功通过 `callback` 回传。
 */
internal suspend fun CRMViewModel.nfcCardReading(
    action: String,
    cardNumber: String,
    callback: ((Boolean) -> Unit)?,
) {
    ToastUtil.showPlainRes(R.string.card_Information_reading)

    // The check uses contains rather than equals, so any longer action string that includes this
    // code also takes this path.
    if (action.contains("crm_event_nfc_card_number")) {
        AppEventHub.eventFlow.emitLogged(
            EventModel(
                event = action,
                data = cardNumber,
            ),
        )
        ToastUtil.cancel()
        callback?.invoke(true)
        return
    }

    crmRepository()
        .getCustomerByCard(cardNumber, ShopUtil.resolveShopId(shopRepository()))
        .onSuccess {
            // A customer returned without a user id counts as a failed read, the same as a failed
            // request.
            if (it.user_id?.isNotEmpty() == true) {
                AppEventHub.eventFlow.emitLogged(
                    EventModel(
                        event = action,
                        data = it,
                    ),
                )
                ToastUtil.showSuccess(R.string.card_reading_completed)
                callback?.invoke(true)
            } else {
                ToastUtil.cancel()
                callback?.invoke(false)
            }
        }
        .onFailure {
            ToastUtil.cancel()
            callback?.invoke(false)
    }
}
