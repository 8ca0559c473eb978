/*
 * Broadcasts a picked customer on the event bus under one of two event codes, chosen by the
 * customer bar's page index.
 */
package com.fensaren.module_crm

import event.AppEventHub
import com.fensaren.data.crm.model.CustomerModel
import com.fensaren.module_common.ext.emitLogged
import com.fensaren.module_common.model.EventModel

/**
 * 把选中的客户向事件总线广播，客户为空时不做任何事。
 */
internal suspend fun CRMViewModel.emitChooseCustomerEvent(customer: CustomerModel?) {
    customer ?: return

    // Page index 1 sends crm_event_choose_customer. Any other index, or no page state yet, sends
    // the _2 code.
    AppEventHub.eventFlow.emitLogged(
        EventModel(
            event = if (getPageState()?.selectedIndex == 1) {
                "crm_event_choose_customer"
            } else {
                "crm_event_choose_customer_2"
            },
            data = customer,
        ),
    )
}
