/*
 * Gives every index a null content type, but the lookup still throws on an out-of-range index.
 */
package com.fensaren.module_checkout.ui.view

import com.fensaren.data.shop.model.QRCodeChannelModel

class QrItemType(private val items: List<QRCodeChannelModel>) :
    Function1<Int, Any?> {
    override fun invoke(index: Int): Any? {
        // Items have no content type
        items[index]
        return null
    }
}
