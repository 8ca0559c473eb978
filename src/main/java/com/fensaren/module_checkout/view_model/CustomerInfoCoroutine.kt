package com.fensaren.module_checkout.view_model

import com.fensaren.data.crm.model.CustomerModel
import com.fensaren.data.crm.repository.CRMRepository
import com.fensaren.data.order.model.detail_v2.OrderDetailModel

class CustomerInfoCoroutine(private val billViewModel: BillViewModel) {
    suspend fun invoke(): Result<CustomerModel> {
        val crmRepository: CRMRepository = billViewModel.getCrmRepository()
        val orderDetailModel: OrderDetailModel? = billViewModel.getOrderDetailModel()
        // An absent order detail, crm_user or user_id falls back to an empty id, and the request
        // is still made.
        var user_id: String? = null
        if (orderDetailModel != null) {
            val crmUserModel: CustomerModel? = orderDetailModel.crm_user
            if (crmUserModel != null) {
                user_id = crmUserModel.user_id
            }
        }
        if (user_id == null) {
            user_id = ""
        }
        return crmRepository.getCustomerInfo(user_id)
    }
}
