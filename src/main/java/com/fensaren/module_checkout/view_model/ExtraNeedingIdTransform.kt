/*
 * Maps an extra needing to its id; the CharSequence return type fits joinToString's transform
 * parameter.
 */
package com.fensaren.module_checkout.view_model

import com.fensaren.data.order.model.detail_v2.ExtraNeeding

object ExtraNeedingIdTransform : Function1<ExtraNeeding, CharSequence> {
    override fun invoke(extraNeeding: ExtraNeeding): CharSequence {
        return extraNeeding.id
    }
}
