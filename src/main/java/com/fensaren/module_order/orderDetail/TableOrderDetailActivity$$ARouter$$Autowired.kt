/*
 * Copies the route's intent extras into a TableOrderDetailActivity's fields. inject first looks up
 * a SerializationService through ARouter, casts the target, then reads each key in turn. Each
 * String field passes its current value as the getString default, so a missing key, or no extras
 * at all, leaves that field as it was. newOrderList is the exception.
 */
package com.fensaren.module_order.orderDetail

import com.alibaba.android.arouter.facade.service.SerializationService
import com.alibaba.android.arouter.facade.template.ISyringe
import com.alibaba.android.arouter.launcher.ARouter

class `TableOrderDetailActivity$$ARouter$$Autowired` : ISyringe {
    private var serializationService: SerializationService? = null
    override fun inject(target: Any) {
        serializationService = ARouter.getInstance().navigation(
            SerializationService::class.java
        )
        // Throws ClassCastException if the target is any other class.
        val substitute: TableOrderDetailActivity = target as TableOrderDetailActivity
        // Example: extras that lack "tableNum" make getString return the passed default, so the
        // field keeps its "" value. The non-null default is why the assertion does not fail.
        substitute.tableNum = (if (substitute.intent.extras == null) substitute.tableNum else substitute.intent.extras!!.getString(
            "tableNum",
            substitute.tableNum
        ))!!
        substitute.tableId = (if (substitute.intent.extras == null) substitute.tableId else substitute.intent.extras!!.getString(
            "tableId",
            substitute.tableId
        )).toString()
        substitute.status = (if (substitute.intent.extras == null) substitute.status else substitute.intent.extras!!.getString(
            "status",
            substitute.status
        ))!!
        substitute.orderId = (if (substitute.intent.extras == null) substitute.orderId else substitute.intent.extras!!.getString(
            "orderId",
            substitute.orderId
        ))!!
        substitute.pickUpCode = (if (substitute.intent.extras == null) substitute.pickUpCode else substitute.intent.extras!!.getString(
            "pickUpCode",
            substitute.pickUpCode
        ))!!
        // getBooleanExtra already falls back to the default when the key or the extras are
        // missing, so no extras check is needed.
        substitute.isTableOrder =
            substitute.intent.getBooleanExtra("isTableOrder", substitute.isTableOrder)
        substitute.barTabId = (if (substitute.intent.extras == null) substitute.barTabId else substitute.intent.extras!!.getString(
            "barTabId",
            substitute.barTabId
        )).toString()
        substitute.orderType = (if (substitute.intent.extras == null) substitute.orderType else substitute.intent.extras!!.getString(
            "orderType",
            substitute.orderType
        ))!!
        // Unlike the other fields there is no default here. An intent without "newOrderList" sets
        // the field to null, replacing its empty-list initial value.
        substitute.newOrderList =
            substitute.intent.getSerializableExtra("newOrderList") as ArrayList<String>?
        substitute.barTabName = (if (substitute.intent.extras == null) substitute.barTabName else substitute.intent.extras!!.getString(
            "barTabName",
            substitute.barTabName
        ))!!
    }
}
