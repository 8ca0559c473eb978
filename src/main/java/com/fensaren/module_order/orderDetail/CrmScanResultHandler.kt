/*
 * Turns a scanned CRM customer code into the order's current customer. The scan text is split on
 * commas: the first part is the customer code and the last part is the type. Only the type "uc"
 * goes on to the CRM lookup. A found user is stored in the view model's customer store, and then
 * the order is reloaded.
 */
package com.fensaren.module_order.orderDetail

import com.fensaren.module_order.R
import app.common.util.ToastUtil

class CrmScanResultHandler(
    private val scanResult: Any?,
    private val viewModel: OrderDetailViewModel
) : suspend () -> Unit {

    override suspend fun invoke() {
        // 解析扫描结果
        val result = scanResult as? String
        // For "ABC123,uc" the code is "ABC123" and the type is "uc". Text without a comma gives
        // the whole string for both. A null or non-String result gives an empty type, so the
        // failure toast shows.
        val customerCode = result?.split(",")?.firstOrNull() ?: ""
        val type = if (result != null && result.split(",").lastOrNull() != null) {
            result.split(",").lastOrNull() ?: ""
        } else {
            ""
        }

        // 只处理客户码类型
        if (type != "uc") {
            ToastUtil.showFailure()
            return
        }

        val crmRepository = viewModel.crmRepository
        
        // 查询CRM用户信息
        val customerResult = crmRepository.customerDetail(customerCode)
        customerResult.onSuccess { userInfo ->
            if (!userInfo.user_id.isNullOrEmpty()) {
                // 成功查询到用户，保存积分与用户信息
                userInfo.point_count = userInfo.point_info?.current_point?.toInt() ?: 0
                viewModel.customerStore.customer().value = userInfo
                ToastUtil.showSuccess()
                viewModel.loadOrder()
            } else {
                ToastUtil.showFailure(R.string.voucher_customer_not_exist)
            }
        }
        
        customerResult.onFailure {
            ToastUtil.showFailure(R.string.voucher_customer_not_exist)
        }

        // Runs after the lookup for every "uc" scan, whether the lookup succeeded or failed.
        viewModel.crmRepository.scanUserQRCode(customerCode)
    }
}
