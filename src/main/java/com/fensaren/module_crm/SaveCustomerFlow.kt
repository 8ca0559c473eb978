/*
 * Records a recharge for the form's customer, using the amount from the calculator output and the
 * current user's supplier and country, then reloads that customer into the view model. Nothing is
 * sent unless the form already holds a payment channel. On success the refreshed customer is
 * applied, loading ends and onFinished runs. A ShiftIsNotOpenException shows the start-shift
 * prompt, and any other failure shows a generic error.
 */
package com.fensaren.module_crm

import amount.AmountCalculator
import com.fensaren.data.order.exception.ShiftIsNotOpenException
import com.fensaren.module_common.utils.PriceFormatter
import com.fensaren.module_common.utils.ShopUtil
import form.GattSession
import app.common.util.ToastUtil

/**
 * CRM 保存客户流程。
 *
 * 保存流程的核心步骤：
 * 1. 校验当前选择的支付方式是否存在。
 * 2. 调用仓储层保存客户或充值信息。
 * 3. 保存成功后重新拉取最新客户信息并刷新 ViewModel。
 * 4. 统一处理班次未开和通用失败两类常见错误。
 */
internal suspend fun CRMViewModel.saveCustomerFlow(
    form: GattSession,
    onFinished: () -> Unit,
) {
    ToastUtil.showLoading()

    val payChannel = form.payChannel().value ?: run {
        ToastUtil.cancel()
        return
    }
    val amount = AmountCalculator.amountOf(form.calculatorOutput().value)

    crmRepository()
        .recharge(
            amount = amount,
            supplierId = currentUser()?.supplierId ?: "",
            country = currentUser()?.country ?: "",
            currency = PriceFormatter.currencySymbol,
            userId = form.customer().value.user_id ?: "",
            paymentMethod = if (payChannel.enum?.isNotEmpty() == true) payChannel.enum!! else payChannel.name,
            ruleId = "",
            shopId = ShopUtil.resolveShopId(shopRepository()),
        )
        .onSuccess {
            // The recharge response is not used. The customer is fetched again by user id so the
            // view model holds the record as stored after the recharge. If this fetch fails,
            // updateCustomer is skipped, but loading still ends and onFinished still runs.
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
