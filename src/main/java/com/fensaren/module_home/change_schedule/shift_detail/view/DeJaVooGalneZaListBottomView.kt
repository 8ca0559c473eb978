/*
 * Draws the bottom action bar of the shift list: a divider above a row with a cancel button and,
 * only while unsettled transactions exist, a batch-settlement button. Both buttons act by writing
 * flags on the ShiftViewModel, so the rest of the screen reacts to those flags rather than to
 * callbacks alone.
 */
package com.fensaren.module_home.change_schedule.shift_detail.view

import android.os.Build
import androidx.annotation.RequiresApi
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material.Divider
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import com.fensaren.module_home.R
import com.fensaren.module_home.change_schedule.view_model.ShiftViewModel
import theme.AppColors2
import ui.common.ActionButton
import ui.common.PrimaryActionButton

@RequiresApi(Build.VERSION_CODES.O)
@Composable
fun DeJaVooGalneZaListBottomView(
    onCancel: (() -> Unit)? = null
){
    // viewModel() returns the instance held by the current ViewModelStoreOwner, so this bar shares
    // one ShiftViewModel with the other composables under that owner.
    val vm: ShiftViewModel = viewModel()
    // The fixed 72dp height covers the 1dp divider and 16dp of spacing, which leaves 55dp for the
    // button row.
    Column(modifier = Modifier
        .background(Color.White)
        .fillMaxWidth()
        .height(72.dp),verticalArrangement = Arrangement.spacedBy(16.dp),
        horizontalAlignment = Alignment.CenterHorizontally) {

        Divider(
            modifier = Modifier
                .fillMaxWidth()
                .height(1.dp),
            color = AppColors2.divider(),
            startIndent = 0.dp // 左侧开始缩进
        )

        Row(
            modifier = Modifier
                .background(Color.White)
                .fillMaxWidth()
                .padding(horizontal = 16.dp, vertical = 0.dp),
            horizontalArrangement = Arrangement.spacedBy(12.dp),
            verticalAlignment = Alignment.Top
        ) {
            // Each button has weight 1, so one button fills the row and two buttons split it
            // evenly.
            ActionButton(
                modifier = Modifier.weight(1.0f),
                text = stringResource(R.string.common_cancel),
                onClick = {
                    onCancel?.invoke()
                    vm.selectedFlag = false
                },
            )
            // Checked on each recomposition, so with an empty list only the cancel button is
            // shown.
            if (vm.unSettledTransactions.isNotEmpty()){
                PrimaryActionButton(
                    modifier = Modifier.weight(1.0f),
                    text = stringResource(R.string.end_batch_settlement),
                    onClick = {
                        vm.confirmState.value = true
                    },
                )
            }
        }

    }
}
