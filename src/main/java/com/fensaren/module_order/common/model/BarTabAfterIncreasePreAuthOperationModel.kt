/*
 * Bundles optional success and cancel callbacks, both defaulting to null, with a required source
 * event string.
 */
package com.fensaren.module_order.common.model

import callback.StringCallback

data class BarTabAfterIncreasePreAuthOperationModel(

    //成功时的操作
    val successOperation:StringCallback? = null,

    val cancelOperation: StringCallback?=null,

    //来源事件
    val srcEvent:String,
)
