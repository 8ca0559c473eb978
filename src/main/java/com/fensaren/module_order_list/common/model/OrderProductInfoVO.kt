/*
 * Groups an order's time, remark and product lines; only the list is non-null.
 */
package com.fensaren.module_order_list.common.model

data class OrderProductInfoVO(
    /*** 下单时间**/
    val time: Long?,
    /*** 备注**/
    val remark: String?,
    /*** 商品列表项**/
    val list: List<OrderSubProductInfoVO>
)
