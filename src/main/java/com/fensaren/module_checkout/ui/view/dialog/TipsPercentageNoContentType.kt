/*
 * A content type function that gives null for every item.
 */
package com.fensaren.module_checkout.ui.view.dialog

object TipsPercentageNoContentType : (Any?) -> Nothing? {
    override fun invoke(item: Any?): Nothing? = null
}
