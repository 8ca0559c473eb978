/*
 * Invoked with a string it ignores, it sets the view model's abnormal-tips flag to true only when
 * the pre-checkout model is abnormal and either shared flag is set.
 */
package com.fensaren.module_checkout.view_model

import com.fensaren.data.online_pay.model.PreCheckoutModel

import kotlin.jvm.internal.Ref

class AbnormalPreCheckoutListener(private val model: PreCheckoutModel, private val firstFlag: Ref.BooleanRef, private val secondFlag: Ref.BooleanRef, private val viewModel: BillViewModel) : (String) -> Unit {
    
    override fun invoke(it: String) {
        if (model.is_abnormal) {
            if (firstFlag.element || secondFlag.element) {
                viewModel.getShowAbnormalTips().value = true
            }
        }
    }
}
