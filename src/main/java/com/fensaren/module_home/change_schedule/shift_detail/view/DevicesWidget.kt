/*
 * Draws a device panel over the whole screen: a full-size box catches outside taps and calls the
 * dismiss callback, while a centred 520dp column holds a coloured header and a lazy list. The
 * device list comes from ShiftViewModel, obtained through viewModel(), so it is the same instance
 * other composables under the same ViewModelStoreOwner see.
 */
package com.fensaren.module_home.change_schedule.shift_detail.view

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.IconButton
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.viewmodel.compose.viewModel
import app.ext.clickableNoIndication
import com.fensaren.module_home.R
import com.fensaren.module_home.change_schedule.view_model.ShiftViewModel
import galneza.ui.DeJaVooSingletons
import theme.AppColors

// Full-screen overlay that is dismissed by tapping outside the panel; the panel
// shows a title, a close button and the list of devices.
@Composable
fun DevicesWidget(onDismissRequest: () -> Unit) {
    // viewModel() returns the ViewModel scoped to the nearest ViewModelStoreOwner, creating it
    // only on first request, so state held in it outlives recomposition of this widget.
    val model = viewModel<ShiftViewModel>()
    Box(
        modifier = Modifier
            .fillMaxSize()
            .clickableNoIndication { onDismissRequest() },
        contentAlignment = Alignment.Center
    ) {
        Column(
            modifier = Modifier
                .width(520.dp)
                // swallows taps so they don't reach the dismissing background
                .clickableNoIndication() {}
                .background(AppColors.dialogBackground, RoundedCornerShape(12.dp)),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            // Only the top corners are rounded so the header follows the panel's 12dp outline
            // while its lower edge meets the list squarely.
            Box(
                Modifier
                    .fillMaxWidth()
                    .background(
                        AppColors.headerBackground,
                        RoundedCornerShape(
                            topStart = 12.dp,
                            topEnd = 12.dp
                        )
                    ),
                contentAlignment = Alignment.TopStart
            ) {
                // The per-child align(Center) overrides the Box's TopStart contentAlignment,
                // centring the title horizontally and vertically in the header.
                Text(
                    text = stringResource(id = R.string.payment_all_devices),
                    fontSize = 24.sp,
                    fontWeight = FontWeight.Bold,
                    color = Color.White,
                    modifier = Modifier
                        .align(Alignment.Center)
                )
                // Tapping close calls the same callback as tapping outside, so both ways out leave
                // the caller with identical dismiss handling.
                IconButton(
                    onClick = onDismissRequest,
                    modifier = Modifier
                        .align(Alignment.CenterEnd),
                    content = DeJaVooSingletons.closeIcon
                )
            }
            Spacer(modifier = Modifier.height(8.dp))
            // The list is fetched during composition, so getPayDeviceList() runs again on every
            // recomposition of this column.
            val list = model.getPayDeviceList()
            LazyColumn(modifier = Modifier.padding(16.dp)) {
                // Items are given no key, so rows are identified by their position in the list.
                items(list) {
                }
            }
        }
    }
}
