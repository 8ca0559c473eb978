/*
 * Turns a key function of index and channel into one of index alone, reading items[index].
 */
package com.fensaren.module_checkout.ui.view

import com.fensaren.data.shop.model.QRCodeChannelModel

class QrItemKey(private val key: Function2<Int, QRCodeChannelModel, Any>, private val items: List<QRCodeChannelModel>) :
    Function1<Int, Any> {
    override fun invoke(index: Int): Any {
        return key.invoke(index, items[index])
    }
}
