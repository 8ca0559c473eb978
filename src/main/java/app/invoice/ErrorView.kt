package app.invoice

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.fensaren.module_crm.R
import ui.common.EmptyStateView
import ui.common.PrimaryActionButton
import ui.common.SecondaryActionButton

/**
 * The invoice screen when the shop's invoicing information is not set up: the notice, a button
 * back ([onBack]) and one to the invoice records ([onAction]).
 */
@Composable
fun ErrorView(
    onBack: () -> Unit,
    onAction: () -> Unit,
) {
    Column(
        modifier = Modifier.fillMaxSize().padding(40.dp),
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        EmptyStateView(text = stringResource(R.string.e_invoice_fil_taxpayer_information))
        Row(
            modifier = Modifier.padding(top = 24.dp),
            horizontalArrangement = Arrangement.spacedBy(16.dp),
        ) {
            SecondaryActionButton(text = stringResource(R.string.common_back), onClick = onBack)
            PrimaryActionButton(text = stringResource(R.string.workbench_invoice_record), onClick = onAction)
        }
    }
}
