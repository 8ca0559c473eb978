/*
 * Accepts a package fee that is selected or whose fee's Long value is zero.
 */
package com.fensaren.module_checkout.view_model

import com.fensaren.module_checkout.model.SplitBillPackageFeeModel

private val SplitBillPackageFeeFilter = { it: SplitBillPackageFeeModel -> it.isSelect.value || it.packageFee.value.toLong() == 0L }
