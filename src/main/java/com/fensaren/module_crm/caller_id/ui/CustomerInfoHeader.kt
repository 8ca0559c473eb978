/*
 * Draws the caller-ID customer-info header as a callable composable: a 72dp row holding the
 * localized title, with a divider drawn underneath. The view model is only read here, through its
 * customer model value.
 */
package com.fensaren.module_crm.caller_id.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import com.fensaren.module_crm.R
import com.fensaren.module_crm.caller_id.view_model.CallerIDViewModel
import theme.AppColors
import theme.AppTypography
import ui.common.CommonDivider

class CustomerInfoHeader(
    private val viewModel: CallerIDViewModel,
) : @Composable () -> Unit {

    @Composable
    override fun invoke() {
        Column() {
            // Padding comes first in the chain, so fillMaxWidth fills only the width left inside
            // the 24dp start and 70dp end insets.
            Row(
                modifier = Modifier
                    .padding(start = 24.dp)
                    .padding(end = 70.dp)
                    .height(72.dp)
                    .fillMaxWidth(),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically,
            ) {
                Text(
                    modifier = Modifier,
                    text = stringResource(R.string.callerid_customer_info),
                    style = AppTypography.title.copy(color = AppColors.titleText),
                    textAlign = TextAlign.Start,
                )
                Spacer(modifier = Modifier.size(12.dp))
                if (null != viewModel.customerModel.value) {
                }
                // Weight 1f takes all width left after the title and the 12dp spacer, so
                // SpaceBetween has nothing to spread and the title stays at the start.
                Spacer(
                    modifier = Modifier.weight(weight = 1f),
                )
            }
            // Sits below the row as a separate Column child, outside the row's insets.
            CommonDivider(color = AppColors.headerDivider)
        }
    }
}
