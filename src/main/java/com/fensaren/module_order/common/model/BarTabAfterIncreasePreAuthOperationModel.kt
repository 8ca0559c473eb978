/*
 * Bundles optional success and cancel callbacks (given the pre-authorised amount, or null), both
 * defaulting to null, with a required source event string.
 */
package com.fensaren.module_order.common.model

data class BarTabAfterIncreasePreAuthOperationModel(

    //成功时的操作
    val successOperation: ((Long?) -> Unit)? = null,

    val cancelOperation: ((Long?) -> Unit)? = null,

    //来源事件
    val srcEvent:String,
)
