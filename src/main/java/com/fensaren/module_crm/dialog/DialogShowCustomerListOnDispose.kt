/*
 * Runs when a Compose disposable effect leaves, reloading customer data if the list was
 * mid-refresh while its form was hidden.
 */
package com.fensaren.module_crm.dialog

import androidx.compose.runtime.DisposableEffectResult
import app.customer.state.CustomerListState
import com.fensaren.module_crm.CRMViewModel

class DialogShowCustomerListOnDispose(
    private val state: CustomerListState,
    private val model: CRMViewModel,
) : DisposableEffectResult {
    override fun dispose() {
        // 如果处于下拉刷新状态，则重新加载会员列表
        if (state.isRefreshing && !state.formState.isVisible()) {
            // With paging items present, only refreshCustomerList("") runs; otherwise the list and
            // payment methods are fetched; top-up settings load in both cases.
            if (model.getCustomerPagingItems() != null) {
                model.refreshCustomerList("")
            } else {
                model.getCustomerList(state)
                model.getPaymentMethodList()
            }
            model.getTopUpSetting()
        }
    }
}
