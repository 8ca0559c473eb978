/*
 * Builds a slash-joined spec label: the SKU attribute name, when it is non-blank and not a default
 * label, followed by every value name of every extra option.
 */
package com.fensaren.data.delivery.common.model.ext

import app.format.LanguageUtils
import com.fensaren.data.delivery.common.model.DishesItemInfoItemModel

fun DishesItemInfoItemModel.getsSpecOptionsName(): String {
    val sb = StringBuilder()

    // 格式: 50ml/配方/额外选项;

    val skuAttributeName = sku_attribute?.name

    if (LanguageUtils.isDefaultLabel(skuAttributeName.orEmpty()).not() && skuAttributeName.isNullOrBlank().not()) {
        sb.append(sku_attribute?.name).append("/")
    }

    extraOptionList?.forEach {
        it.values?.forEach { value ->
            sb.append(value.name).append("/")
        }
    }

    return if (sb.isNotBlank()) {
        // Drops the trailing slash; for example "50ml/" then value "Ice/" gives "50ml/Ice/",
        // returned as "50ml/Ice".
        sb.toString().substring(0, sb.length - 1)
    } else {
        ""
    }
}
