package app.payment.terminal

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import app.ext.clickableNoIndication
import com.fensaren.calrilio.main.view_model.V2WorkBenchViewModel
import tablet.hoxxes.ps.R
import theme.AppTypography

/**
 * The workbench's top row: the shop and the signed-in user's nickname, "Change store" for a user
 * who may switch (it opens ChooseStoreDialog through showChooseStoreDialog) and the close button,
 * which hides the workbench.
 */
@Composable
internal fun HeaderBanner() {
    val vm = viewModel<V2WorkBenchViewModel>()
    Row(
        modifier = Modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.spacedBy(24.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        Column(modifier = Modifier.weight(1f), verticalArrangement = Arrangement.spacedBy(8.dp)) {
            Text(vm.shopName.value, style = AppTypography.title.copy(Color.White))
            Text(vm.nickname.value, style = AppTypography.body.copy(Color.White))
        }
        // Only a supplier allowed to see the company's data may change store.
        if (vm.storeSwitchEnabled.value) {
            Text(
                stringResource(R.string.change_store),
                style = AppTypography.body.copy(Color.White),
                modifier = Modifier.clickableNoIndication { vm.showChooseStoreDialog() }
            )
        }
        Image(
            painterResource(R.drawable.ic_close_dialog),
            null,
            modifier = Modifier.clickableNoIndication { vm.hideWorkBench() }
        )
    }
}
