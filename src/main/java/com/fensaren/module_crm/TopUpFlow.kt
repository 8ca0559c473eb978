/*
 * Recharges the form's customer by the selected top-up rule. The amount, supplier, country,
 * currency and rule id all come from that rule, not from the calculator or the current user. Both
 * a payment channel and a rule must be selected before anything is sent. The success path
 * refetches and applies the customer, ends loading and calls onFinished, and a shift-not-open
 * failure gets its own toast.
 */
package com.fensaren.module_crm

import com.fensaren.data.order.exception.ShiftIsNotOpenException
import com.fensaren.module_common.utils.ShopUtil
import form.GattSession
import app.common.util.ToastUtil

/**
 * CRM 套餐充值流程。
 *
 * 与普通保存不同，充值流程需要额外携带当前选中的充值套餐信息。
 */
internal suspend fun CRMViewModel.topUpFlow(
    form: GattSession,
    onFinished: () -> Unit,
) {
    ToastUtil.showLoading()

    val payChannel = form.payChannel().value ?: run { ToastUtil.cancel(); return }
    val topUpRule = form.topUpRule().value ?: run { ToastUtil.cancel(); return }

    crmRepository()
        .recharge(
            amount = topUpRule.amount,
            supplierId = topUpRule.company_id,
            country = topUpRule.country,
            currency = topUpRule.currency,
            userId = form.customer().value.user_id ?: "",
            paymentMethod = if (payChannel.enum?.isNotEmpty() == true) payChannel.enum!! else payChannel.name,
            ruleId = topUpRule.id,
            shopId = ShopUtil.resolveShopId(shopRepository()),
        )
        .onSuccess {
            // onFinished runs even when this refetch fails, because only updateCustomer depends on
            // its result.
            crmRepository().getCustomer(form.customer().value.user_id!!)
                .onSuccess { response ->
                    updateCustomer(response)
                }
            ToastUtil.cancel()
            onFinished()
        }
        .onFailure { exception ->
            when (exception) {
                is ShiftIsNotOpenException -> ToastUtil.showPlainRes(R.string.please_start_shift)
                else -> ToastUtil.showFailure()
            }
        }
}
