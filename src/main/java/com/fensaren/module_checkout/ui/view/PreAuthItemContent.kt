/*
 * Renders the single bar tab pre-auth payment cell. It is always shown as selected, its label
 * comes from a string resource, and a click runs PreAuthSelectAction on the bill view model.
 */
package com.fensaren.module_checkout.ui.view

import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import com.fensaren.module_checkout.R
import com.fensaren.module_checkout.view_model.BillViewModel

class PreAuthItemContent(private val model: BillViewModel) {
    @Composable
    fun preAuthItem(item: LazyGridItemScope) {
        PaymentMethodItem(
            text = stringResource(R.string.bar_tab_pre_auth),
            selected = true,
            onClick = PreAuthSelectAction(model)
        )
    }
}
