/*
 * Copies launch-intent extras into a BillActivity's fields when ARouter calls inject, and each
 * field keeps its current value as the default when its extra is absent.
 */
package com.fensaren.module_checkout

import com.alibaba.android.arouter.facade.service.SerializationService
import com.alibaba.android.arouter.facade.template.ISyringe
import com.alibaba.android.arouter.launcher.ARouter
import com.fensaren.data.crm.model.CustomerModel

class `BillActivity$$ARouter$$Autowired` : ISyringe {
    private var serializationService: SerializationService? = null
    override fun inject(target: Any?) {
        serializationService = ARouter.getInstance().navigation(SerializationService::class.java)
        // The cast throws ClassCastException if the target is anything other than a BillActivity.
        val substitute = target as BillActivity
        // The elvis fallback covers both a null extras bundle and a null string stored under the
        // key, so orderId is never overwritten with null.
        substitute.orderId = substitute.intent.extras?.getString("orderId", substitute.orderId)?: substitute.orderId
        substitute.seatOrder = substitute.intent.getBooleanExtra("isSeatOrder", substitute.seatOrder)
        substitute.barTabName = substitute.intent.extras?.getString("barTabName", substitute.barTabName)?: substitute.barTabName
        // A missing extra leaves customer null. A value of another type throws
        // ClassCastException.
        substitute.customer = substitute.intent.getSerializableExtra("customerModel") as CustomerModel?
    }
}
