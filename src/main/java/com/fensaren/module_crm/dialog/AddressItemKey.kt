/*
 * Key function for a lazy address list: it fetches the address at the given index and passes both
 * to the key lambda, whose result becomes the row key.
 */
package com.fensaren.module_crm.dialog

import com.fensaren.data.crm.model.CustomerDeliveryAddress

/**
 * 列表项 key 计算的函数对象，根据索引与地址项生成唯一 key。
 */
internal class AddressItemKey(
    private val key: (Int, CustomerDeliveryAddress) -> Any,
    private val items: List<CustomerDeliveryAddress>,
) : (Int) -> Any {
    /**
     * Compose requires the keys returned here to be unique within the list.
     */
    override fun invoke(index: Int): Any = key(index, items[index])
}
