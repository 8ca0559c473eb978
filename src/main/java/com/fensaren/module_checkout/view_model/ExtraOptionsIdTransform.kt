/*
 * Maps an extra option to its id; the CharSequence return type fits joinToString's transform
 * parameter.
 */
package com.fensaren.module_checkout.view_model

import com.fensaren.data.order.model.detail_v2.ExtraOptions

object ExtraOptionsIdTransform : Function1<ExtraOptions, CharSequence> {
    override fun invoke(extraOptions: ExtraOptions): CharSequence {
        return extraOptions.id
    }
}
