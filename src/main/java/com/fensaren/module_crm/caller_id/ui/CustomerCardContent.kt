/*
 * Renders the bottom action strip of a caller-ID customer card: a divider above a fixed-height row
 * that holds a single new-order button aligned to the end. It reads the current customer from the
 * shared CallerIDViewModel and draws nothing until one is present. The button's click handler is a
 * CustomerSelectAction built from that same model and customer.
 */
package com.fensaren.module_crm.caller_id.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp

import com.fensaren.module_crm.R
import com.fensaren.module_crm.caller_id.view_model.CallerIDViewModel

import theme.AppColors2

import ui.common.ActionButton
import ui.common.CommonDivider

/**
 * Holds the view model and is called like a function from composable code through its invoke
 * operator, so the customer is read each time the card renders rather than when the object is
 * built.
 */
class CustomerCardContent(private val model: CallerIDViewModel) {

    @Composable
    operator fun invoke() {
        // When no customer is loaded the let block is skipped and the card emits no layout at all,
        // not even the divider.
        model.customerModel.value?.let { customer ->
            Column(
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start,
                content = {
                    CommonDivider(
                        color = AppColors2.dividerColor(),
                    )
                    Row(
                        modifier = Modifier
                            .padding(start = 24.dp)
                            .padding(end = 24.dp)
                            .height(88.dp)
                            .fillMaxWidth(),
                        horizontalArrangement = Arrangement.Start,
                        verticalAlignment = Alignment.CenterVertically,
                        content = {
                            // Pushes the button to the end of the row
                            Spacer(modifier = Modifier.weight(1f))
                            ActionButton(
                                modifier = Modifier
                                    .width(140.dp)
                                    .height(40.dp),
                                text = stringResource(R.string.callerid_new_order),
                                onClick = CustomerSelectAction(model, customer),
                            )
                        }
                    )
                }
            )
        }
    }
}
