/*
 * Shows a waiting state while a payment is in progress: a centered column with a circular progress
 * indicator above a localized please-wait message, drawn in the app's body typography and text
 * color.
 */
package app.checkout.view

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import theme.AppColors2
import theme.AppTypography
import progress.CircleProgressView
import com.fensaren.module_checkout.R

@Composable
internal fun CashierQRScanView() {
    // Children are spaced 24dp apart, and the indicator's own 60dp top padding adds to the
    // column's 32dp, so the indicator sits 92dp below the column's top edge.
    Column(
        modifier = Modifier.padding(top = 32.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.spacedBy(24.dp),
    ) {
        CircleProgressView(modifier = Modifier.padding(top = 60.dp))
        Text(
            stringResource(R.string.pay_paying_please_wait),
            style = AppTypography.bodyStyle().copy(
                color = AppColors2.textColor(),
            ),
        )
    }
}
