/*
 * Loads the CRM customer for the current order, taking the user id from the order detail's
 * crm_user and querying the CRM repository with the resolved shop id.
 */
package com.fensaren.module_checkout.view_model

import com.fensaren.data.crm.model.CustomerModel
import com.fensaren.data.crm.repository.CRMRepository
import com.fensaren.data.order.model.detail_v2.OrderDetailModel
import com.fensaren.module_common.utils.ShopUtil

class CustomerInfoCoroutine(private val billViewModel: BillViewModel) {
    suspend fun invoke(): Result<CustomerModel> {
        val crmRepository: CRMRepository = billViewModel.crmRepository
        val orderDetailModel: OrderDetailModel? = billViewModel.orderDetail
        var user_id: String? = null
        if (orderDetailModel != null) {
            val crmUserModel: CustomerModel? = orderDetailModel.crm_user
            if (crmUserModel != null) {
                user_id = crmUserModel.user_id
            }
        }
        // A missing order detail, crm_user or user_id falls back to an empty id, so the lookup is
        // still made rather than skipped.
        if (user_id == null) {
            user_id = ""
        }
        return crmRepository.getCustomer(ShopUtil.getShopId(billViewModel.shopRepository), user_id)
    }
}
