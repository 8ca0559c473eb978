/*
 * Accepts a cost that is selected or whose amount's Long value is zero.
 */
package com.fensaren.module_checkout.view_model

import com.fensaren.module_checkout.model.AdditionalCostModel

private val AdditionalCostFilter = { it: AdditionalCostModel -> it.isSelect.value || it.amount.value.toLong() == 0L }
