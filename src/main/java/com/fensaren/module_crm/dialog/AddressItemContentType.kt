/*
 * Content-type function for a lazy list of addresses; it returns null for every index, so all rows
 * share one type.
 */
package com.fensaren.module_crm.dialog

import com.fensaren.data.crm.model.CustomerDeliveryAddress

/**
 * 列表项 contentType 计算的函数对象，所有地址项都不区分类型。
 */
internal class AddressItemContentType(
    private val items: List<CustomerDeliveryAddress>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? {
        items[index]
        return null
    }
}
